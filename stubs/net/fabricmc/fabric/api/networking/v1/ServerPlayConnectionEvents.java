// Stand-in for Fabric API's ServerPlayConnectionEvents (the host's loader, not rebuilt here); fired by
// the example host when a player joins or leaves.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
	public static final Event<Join> JOIN = Event.create(all -> (handler, sender, server) ->
		all.forEach(l -> l.onPlayReady(handler, sender, server)));
	public static final Event<Disconnect> DISCONNECT = Event.create(all -> (handler, server) ->
		all.forEach(l -> l.onPlayDisconnect(handler, server)));

	private ServerPlayConnectionEvents() {
	}

	public interface Join {
		void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
	}

	public interface Disconnect {
		void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
	}
}
