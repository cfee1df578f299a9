/*
 * Fabric entry point for the mod: it loads the settings, registers network payloads and their
 * server handlers, hooks player events, then adds the command tree each time commands are
 * registered.
 */
package dev.torrato.hardcorecreative;

import dev.torrato.hardcorecreative.command.HardcoreCreativeCommand;
import dev.torrato.hardcorecreative.event.PlayerEventHandler;
import dev.torrato.hardcorecreative.net.ModNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HardcoreCreativeMod implements ModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("hardcorecreative");

	/** The same version as fabric.mod.json; a client hello carries it, so it stays within 32 characters. */
	public static final String MOD_VERSION = "1.0.0";

	@Override
	public void onInitialize() {
		ModConfig.load();
		ModNetworking.registerPayloads();
		ModNetworking.registerServerHandlers();
		PlayerEventHandler.register();
		// The build context and environment selection are ignored, so the same tree is registered
		// in every environment.
		CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) -> HardcoreCreativeCommand.register(dispatcher));
	}
}
