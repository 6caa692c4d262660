// Stand-in for Forge, written from this project's callers: the kind of a mod's config.
package net.minecraftforge.fml.config;

public class ModConfig {
    /**
     * No COMMON/CLIENT here.
     */
    public enum Type { SERVER }
}
