// Stand-in for Fabric API's PayloadTypeRegistry (the host's loader, not rebuilt here): the codec of
// each payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
	private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();
	private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();

	private final Map<Identifier, StreamCodec<? super ByteBuf, ?>> codecs = new HashMap<>();

	public static PayloadTypeRegistry serverboundPlay() {
		return SERVERBOUND;
	}

	public static PayloadTypeRegistry clientboundPlay() {
		return CLIENTBOUND;
	}

	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec) {
		if (codecs.putIfAbsent(type.id(), codec) != null) {
			throw new IllegalArgumentException("Payload type registered twice: " + type.id());
		}
	}

	public boolean has(CustomPacketPayload.Type<?> type) {
		return codecs.containsKey(type.id());
	}

	/** Encodes the payload into a buffer with its registered codec and decodes it again, as the wire would. */
	@SuppressWarnings("unchecked")
	public <T extends CustomPacketPayload> T travel(T payload) {
		StreamCodec<ByteBuf, T> codec = (StreamCodec<ByteBuf, T>) codecs.get(payload.type().id());
		if (codec == null) {
			throw new IllegalStateException("Payload type not registered: " + payload.type().id());
		}
		ByteBuf buffer = Unpooled.buffer();
		codec.encode(buffer, payload);
		T received = codec.decode(buffer);
		if (buffer.isReadable()) {
			throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
		}
		buffer.release();
		return received;
	}
}
