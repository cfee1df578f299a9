// Stand-in for Fabric API's ServerLifecycleEvents (the host's loader, not rebuilt here); fired by the example host.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Only three of Fabric's server lifecycle events are here; Fabric also has SERVER_STARTING, among
 * others.
 */
public final class ServerLifecycleEvents {
	public static final Event<ServerStarted> SERVER_STARTED = Event.create(all -> server -> all.forEach(l -> l.onServerStarted(server)));
	public static final Event<ServerStopping> SERVER_STOPPING = Event.create(all -> server -> all.forEach(l -> l.onServerStopping(server)));
	public static final Event<ServerStopped> SERVER_STOPPED = Event.create(all -> server -> all.forEach(l -> l.onServerStopped(server)));

	private ServerLifecycleEvents() {
	}

	public interface ServerStarted {
		void onServerStarted(MinecraftServer server);
	}

	public interface ServerStopping {
		void onServerStopping(MinecraftServer server);
	}

	public interface ServerStopped {
		void onServerStopped(MinecraftServer server);
	}
}
