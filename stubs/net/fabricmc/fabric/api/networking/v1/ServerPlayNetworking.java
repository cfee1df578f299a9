// Stand-in for Fabric API's ServerPlayNetworking (the host's loader, not rebuilt here): server-side
// payload receivers, and sending to a player whose client has the mod; each payload crosses through
// its codec and a netty buffer, and reaches the local client's receiver.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

	private ServerPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
		PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
		return RECEIVERS.containsKey(type.id());
	}

	/** True when the player's client has the mod and the payload type is registered towards clients. */
	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		// Fabric asks whether the client declared a receiver for the type; this ignores the
		// client's receivers.
		return player.hasModdedClient() && !player.hasDisconnected() && PayloadTypeRegistry.clientboundPlay().has(type);
	}

	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		if (!canSend(player, payload.type())) {
			throw new IllegalStateException("The client of " + player.getGameProfile().name() + " cannot receive " + payload.type().id());
		}
		CustomPacketPayload received = PayloadTypeRegistry.clientboundPlay().travel(payload);
		ClientPlayNetworking.deliver(player, received);
	}

	/** A payload from a client reaches its receiver, as the server thread handles it. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(ServerPlayer player, T payload) {
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
		if (handler != null) {
			MinecraftServer server = player.level().getServer();
			handler.receive(payload, new Context(server, player));
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Context(MinecraftServer server, ServerPlayer player) {
	}
}
