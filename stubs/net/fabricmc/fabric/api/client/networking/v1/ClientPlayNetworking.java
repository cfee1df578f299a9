// Stand-in for Fabric API's ClientPlayNetworking (the host's loader, not rebuilt here): client-side
// payload receivers and sending to the server the local player is connected to; each payload crosses
// through its codec and a netty buffer.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fabric uses phases, which this stub lacks; listeners run in registration order.
 */
public final class ClientPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
	/** The server-side player of the local client's connection, or null when not connected. */
	private static ServerPlayer connection;

	private ClientPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
		PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** The example host connects the local client to its player on the server, or disconnects it with null. */
	public static void connect(ServerPlayer player) {
		connection = player;
	}

	public static ServerPlayer connection() {
		return connection;
	}

	/** True when connected to a server that registered a receiver for this type. */
	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return connection != null && PayloadTypeRegistry.serverboundPlay().has(type) && ServerPlayNetworking.hasReceiver(type);
	}

	public static void send(CustomPacketPayload payload) {
		if (!canSend(payload.type())) {
			throw new IllegalStateException("Cannot send " + payload.type().id() + " to this server");
		}
		ServerPlayNetworking.receive(connection, PayloadTypeRegistry.serverboundPlay().travel(payload));
	}

	/** A payload the server sent to a player reaches this client's receiver when that player is the local one. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void deliver(ServerPlayer player, T payload) {
		if (connection == null || !connection.getUUID().equals(player.getUUID())) {
			return;
		}
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
		if (handler != null) {
			Minecraft client = Minecraft.getInstance();
			// The receiver runs at once, inside the server's send; Fabric runs it later on the
			// client thread.
			handler.receive(payload, new Context(client, client.player));
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/**
	 * Unlike Fabric's Context, this one has no responseSender.
	 */
	public record Context(Minecraft client, LocalPlayer player) {
	}
}
