// Stand-in for Minecraft, written from this project's callers: chat text, literal or translatable
// (Mojang names for the Fabric edition, SRG names for the Forge edition).
package net.minecraft.network.chat;

public interface Component {
    /** The plain text; toString() also shows each run-command click as [command]. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent m_237113_(String text) {
        return literal(text);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent m_237119_() {
        return literal("");
    }
}
