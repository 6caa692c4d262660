/*
 * Hooks the mod into Forge: the constructor registers Config.SPEC as a server config, and the
 * static handler, subscribed through @Mod.EventBusSubscriber, passes the dispatcher to four
 * command classes whenever Forge fires RegisterCommandsEvent.
 */
package com.synoren;

import com.synoren.command.BackCommand;
import com.synoren.command.TpaCommand;
import com.synoren.command.TpacceptCommand;
import com.synoren.command.TpdenyCommand;
import com.synoren.config.Config;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Forge entry point: registers the server config and the Forge edition's commands.
 */
@Mod(SynoRen.MOD_ID)
@Mod.EventBusSubscriber
public class SynoRenForge {
	public SynoRenForge() {
		// As a SERVER config the file belongs to the world, which is why the tests write and read
		// it at world/serverconfig/synoren-server.toml.
		ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, Config.SPEC);
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		TpaCommand.register(event.getDispatcher());
		TpacceptCommand.register(event.getDispatcher());
		TpdenyCommand.register(event.getDispatcher());
		BackCommand.register(event.getDispatcher());
	}
}
