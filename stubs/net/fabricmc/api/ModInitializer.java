// Stand-in for Fabric Loader, written from this project's callers: a mod's main entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
