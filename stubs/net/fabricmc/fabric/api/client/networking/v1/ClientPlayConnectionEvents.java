// Stand-in for Fabric API's ClientPlayConnectionEvents (the host's loader, not rebuilt here); fired by
// the example host when the local player joins or leaves a world.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
	public static final Event<Join> JOIN = Event.create(all -> (handler, sender, client) ->
		all.forEach(l -> l.onPlayReady(handler, sender, client)));
	public static final Event<Disconnect> DISCONNECT = Event.create(all -> (handler, client) ->
		all.forEach(l -> l.onPlayDisconnect(handler, client)));

	private ClientPlayConnectionEvents() {
	}

	public interface Join {
		void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
	}

	public interface Disconnect {
		void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
	}
}
