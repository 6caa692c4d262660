// Stand-in for Minecraft, written from this project's callers: the server's levels, players and
// tick count. What players and the console receive is printed and kept in log.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private static final PrintStream OUT = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    public final List<String> log = new ArrayList<>();
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    int tickCount;

    public MinecraftServer() {
        for (String name : new String[] {"overworld", "the_nether", "the_end"}) {
            levels.put(name, new ServerLevel(name, this));
        }
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public ServerLevel level(String name) {
        ServerLevel level = levels.get(name);
        if (level == null) {
            throw new IllegalArgumentException("No dimension " + name);
        }
        return level;
    }

    public void print(String line) {
        OUT.println(line);
        log.add(line);
    }

    /** A coordinate or angle as typed: 10 rather than 10.0. */
    public static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
