// Stand-in for Minecraft, written from this project's callers: identity, level, position and facing
// (Mojang names for the Fabric edition, SRG names for the Forge edition).
package net.minecraft.world.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Entity {
    private final String name;
    private final UUID uuid;
    protected Level level;
    protected double x, y, z;
    protected float yRot, xRot;

    public Entity(String name, Level level, double x, double y, double z) {
        this.name = name;
        // Offline-mode id: the same name always has the same id.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID getUUID() {
        return uuid;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Component m_7755_() {
        return getName();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    /**
     * This setter stores any value, NaN included; Minecraft's setter ignores a rotation that is
     * not finite and logs a warning.
     */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /**
     * The same applies here, with no finite check, unlike Minecraft.
     */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public Level m_9236_() {
        return level;
    }

    public void m_6021_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
