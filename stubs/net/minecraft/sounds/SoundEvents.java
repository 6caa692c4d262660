// Stand-in for Minecraft, written from this project's callers: the one sound it plays.
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent f_11871_ = new SoundEvent("minecraft:entity.experience_orb.pickup");
}
