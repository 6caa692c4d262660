// Stand-in for Minecraft, written from this project's callers: handed to command registration, unused.
package net.minecraft.commands;

public interface CommandBuildContext {
}
