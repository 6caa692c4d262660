// Stand-in for Minecraft, written from this project's callers: the sound category it names.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
