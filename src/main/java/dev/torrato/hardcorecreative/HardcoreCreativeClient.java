/*
 * Wires the mod into the client: the panel key defaults to K, three server payloads are handed to
 * the panel and authority code, and connection events set up and clear per-server state. On join,
 * the client greets the server and arms the first-run flow. On disconnect, it clears what the
 * server granted. Each tick, it advances the first-run flow and turns key presses into panel
 * requests.
 */
package dev.torrato.hardcorecreative;

import com.mojang.blaze3d.platform.InputConstants;

import dev.torrato.hardcorecreative.client.ChestWindow;
import dev.torrato.hardcorecreative.client.ClientAuthority;
import dev.torrato.hardcorecreative.client.FirstRun;
import dev.torrato.hardcorecreative.client.ManagementScreen;
import dev.torrato.hardcorecreative.net.ClientAuthorityPayload;
import dev.torrato.hardcorecreative.net.ClientHelloPayload;
import dev.torrato.hardcorecreative.net.LogPayloads;
import dev.torrato.hardcorecreative.net.PanelRequestPayload;
import dev.torrato.hardcorecreative.net.PanelSyncPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;

public final class HardcoreCreativeClient implements ClientModInitializer {
	private static final KeyMapping OPEN_PANEL = new KeyMapping(
		"key.hardcorecreative.settings",
		InputConstants.Type.KEYSYM,
		InputConstants.KEY_K,
		KeyMapping.Category.MISC
	);

	@Override
	public void onInitializeClient() {
		KeyMappingHelper.registerKeyMapping(OPEN_PANEL);
		// Networking receivers do not run on the client thread, so each handler is queued there
		// with execute before it touches screens or shared state.
		ClientPlayNetworking.registerGlobalReceiver(
			PanelSyncPayload.TYPE,
			(payload, context) -> context.client().execute(() -> ManagementScreen.accept(context.client(), payload))
		);
		ClientPlayNetworking.registerGlobalReceiver(
			LogPayloads.Feed.TYPE,
			(payload, context) -> context.client().execute(() -> ManagementScreen.acceptLogEntry(payload.entry()))
		);
		// The server tells this client what it is allowed to do with the panel.
		ClientPlayNetworking.registerGlobalReceiver(
			ClientAuthorityPayload.TYPE,
			(payload, context) -> context.client().execute(() -> ClientAuthority.accept(payload))
		);
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			// canSend is true only when the server registered this channel, so a server without
			// the mod never receives the hello.
			if (ClientPlayNetworking.canSend(ClientHelloPayload.TYPE)) {
				sender.sendPacket(new ClientHelloPayload(HardcoreCreativeMod.MOD_VERSION));
			}
			FirstRun.armed();
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			// Without this reset, the panel permissions from one server would still apply on the
			// next connection.
			ClientAuthority.clear();
			FirstRun.reset();
		});

		ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> ChestWindow.onInit(screen));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			FirstRun.tick(client);
			// The loop drains every press queued since the last tick. Each press that passes the
			// checks sends its own request.
			while (OPEN_PANEL.consumeClick()) {
				if (client.player != null
					&& ClientAuthority.panelKeyAllowed()
					&& ClientPlayNetworking.canSend(PanelRequestPayload.TYPE)) {
					ClientPlayNetworking.send(PanelRequestPayload.KEYBIND);
				}
			}
		});
	}
}
