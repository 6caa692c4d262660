/*
 * Starts the Forge edition once per test through Console.forge, which deletes any earlier config
 * file in that directory and writes the given text, so each run begins from exactly that file.
 * Each test then either reads the file back to see what the config system rewrote, or plays
 * requests through the console to see the settings take effect.
 */
package com.synoren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Forge edition's server config, each test starting the edition with a config file of its own.
 */
class ForgeConfigTest {
    private static final String CONFIG_FILE = "world/serverconfig/synoren-server.toml";

    @Test
    void absentConfigIsWrittenWithDefaultsAndComments() throws Exception {
        // A null config means no file is written, so the file read next is the one the edition
        // created itself.
        Console.forge("forge-defaults", null);
        String written = Files.readString(Path.of("target", "forge-defaults", CONFIG_FILE));
        assertTrue(written.contains("[teleport_settings]") && written.contains("[request_settings]"), written);
        assertTrue(written.contains("#Delay in seconds before teleportation occurs after request is accepted."), written);
        assertTrue(written.contains("teleport_delay = 5") && written.contains("request_timeout = 60"), written);
    }

    @Test
    void instantSameDimensionOnlyWithoutSoundAndOutOfRangeValuesFallBack() throws Exception {
        Console console = Console.forge("forge-instant", """
                [teleport_settings]
                teleport_delay = 0
                cooldown_time = 500
                allow_cross_dimension = false
                back_timeout = 0
                [request_settings]
                play_request_sound = false
                """);
        // The rewritten file holds 0 in place of 500, showing that an out-of-range cooldown is
        // replaced when the config loads.
        assertTrue(Files.readString(Path.of("target", "forge-instant", CONFIG_FILE)).contains("cooldown_time = 0"));

        // Sending twice tests the cooldown; with play_request_sound false no line tagged [sound]
        // may appear.
        List<String> out = console.run("join Aa", "join Bb", "move Bb overworld 3 64 3", "Aa /tpa Bb", "Aa /tpa Bb");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[sound]")), out.toString());
        assertFalse(out.stream().anyMatch(line -> line.contains("Please wait")), "cooldown 500 falls back to 0");

        out = console.run("Bb /tpaccept", "where Aa");
        // With teleport_delay 0 the move happens during the accept itself, and with back_timeout 0
        // the hint carries no time limit, unlike the "within 1 seconds" message in
        // ForgeEditionTest.
        assertTrue(out.contains("[Aa] Teleported to Bb."), out.toString());
        assertTrue(out.contains("[Aa] Use /back to return."), out.toString());
        assertTrue(out.contains("Aa is in overworld at 3 64 3 facing 0 0"), out.toString());

        out = console.run("join Cc", "join Dd", "move Dd the_end 1 2 3", "Cc /tpa Dd", "Dd /tpaccept", "where Cc");
        // With allow_cross_dimension false, Cc stays at the 0 64 0 spawn.
        assertTrue(out.contains("[Cc] Teleporting across dimensions is disabled."), out.toString());
        assertTrue(out.contains("Cc is in overworld at 0 64 0 facing 0 0"), out.toString());
    }

    @Test
    void countdownInChatWhenNotOnScreen() throws Exception {
        Console console = Console.forge("forge-chat", """
                [teleport_settings]
                teleport_delay = 1
                show_countdown_on_screen = false
                """);
        List<String> out = console.run("join Ee", "join Ff", "Ee /tpa Ff", "Ff /tpaccept");
        // With show_countdown_on_screen false the countdown arrives as a chat line, and waiting
        // 1.5 seconds passes the one-second delay.
        assertTrue(out.contains("[Ee] Teleporting in 1 seconds..."), out.toString());
        assertTrue(console.run("wait 1.5").contains("[Ee] Teleported to Ff."));
    }
}
