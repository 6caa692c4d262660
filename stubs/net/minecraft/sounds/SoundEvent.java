// Stand-in for Minecraft, written from this project's callers: a sound, shown by its id.
package net.minecraft.sounds;

public record SoundEvent(String id) {
    @Override
    public String toString() {
        return id;
    }
}
