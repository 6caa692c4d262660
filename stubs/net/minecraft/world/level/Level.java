// Stand-in for Minecraft, written from this project's callers: one dimension of the server.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class Level {
    public final String name;
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension = new ResourceKey<>();

    public Level(String name, MinecraftServer server) {
        this.name = name;
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** Plays a sound at a spot; with a null player everyone near hears it. */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Ignores the player, source, volume and pitch; Minecraft leaves a given player out.
        server.print("[sound] " + sound + " at " + name + " " + MinecraftServer.number(x) + " " + MinecraftServer.number(y)
                + " " + MinecraftServer.number(z));
    }
}
