package com.synoren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.Main;

/**
 * Types lines at the stand-in server's console, as a player would, and collects what they printed.
 */
final class Console {
    /**
     * Tests reach its server field directly for player state that the command lines cannot set.
     */
    final Main host;

    Console(String edition, Path gameDirectory) throws Exception {
        host = new Main(edition, gameDirectory);
    }

    /** Starts the Forge edition in a fresh game directory holding the given server config. */
    static Console forge(String directory, String config) throws Exception {
        // The directory under target survives between runs, so any old config is deleted first. A
        // null config leaves no file, and the edition then writes its defaults.
        Path game = Path.of("target", directory);
        Path file = game.resolve("world/serverconfig/synoren-server.toml");
        Files.createDirectories(file.getParent());
        Files.deleteIfExists(file);
        if (config != null) {
            Files.writeString(file, config);
        }
        return new Console("forge", game);
    }

    List<String> run(String... lines) throws Exception {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(host.handle(line));
        }
        // Every message must be English text from the lang file, never a bare translation key.
        for (String line : out) {
            assertFalse(line.matches(".*\\b(command|teleport)\\.synoren\\..*"), line);
        }
        return out;
    }

    /** The command behind a clickable part, as in "同意[/tpa accept 1]". */
    static String button(List<String> out, String label) {
        // The label is quoted because labels such as "[Accept]" contain brackets. For "同意[/tpa
        // accept 1]", group 1 is "/tpa accept 1".
        Matcher matcher = Pattern.compile(Pattern.quote(label) + "\\[(/[^]]+)]").matcher(String.join("\n", out));
        assertTrue(matcher.find(), "no " + label + " button in " + out);
        return matcher.group(1);
    }
}
