// Stand-in for Minecraft, written from this project's callers: a level on the server.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(String name, MinecraftServer server) {
        super(name, server);
    }
}
