// Stand-in for Minecraft, written from this project's callers: the formattings it names.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Minecraft's enum also has other values, such as BLACK and BOLD, that are absent here.
     */
    WHITE, GREEN, RED, GOLD, YELLOW, AQUA, GRAY, RESET
}
