/*
 * Mod entry point; on initialization it wires up the teleport-request feature by registering
 * TpaManager's commands and event hooks, then logs startup.
 */
package com.synoren;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynoRen implements ModInitializer {
	public static final String MOD_ID = "synoren";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		// Must run during initialization so the command and event callbacks exist before the
		// server starts.
		TpaManager.INSTANCE.register();
		LOGGER.info("Initializing {}", MOD_ID);
	}

	/**
	 * Builds an identifier in this mod's namespace, e.g. id("x") gives "synoren:x".
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
