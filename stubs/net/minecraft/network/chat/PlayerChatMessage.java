// Stand-in for Minecraft, written from this project's callers: what a player typed in chat.
package net.minecraft.network.chat;

public record PlayerChatMessage(String signedContent) {
}
