// Stand-in for Minecraft's PacketUtils (the host, not rebuilt here). The game hands a packet that
// arrives off the server thread to that thread and stops its handling there; the example runs
// everything on one thread, so handling always goes on.
package net.minecraft.network.protocol;

import net.minecraft.server.level.ServerLevel;

public final class PacketUtils {
	private PacketUtils() {
	}

	public static void ensureRunningOnSameThread(Object packet, Object listener, ServerLevel level) {
	}
}
