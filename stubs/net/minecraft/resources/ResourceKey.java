// Stand-in for Minecraft, written from this project's callers: a key compared by identity; each
// level holds the one key of its dimension.
package net.minecraft.resources;

public final class ResourceKey<T> {
}
