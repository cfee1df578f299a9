// Small working replacement for Minecraft's UUIDUtil, written from this project's callers.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;

/** Codecs for UUIDs: as their hyphenated string, and as two longs in a buffer. */
public final class UUIDUtil {
	public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(text -> {
		try {
			return DataResult.success(UUID.fromString(text));
		} catch (IllegalArgumentException exception) {
			return DataResult.error(() -> "Invalid UUID " + text + ": " + exception.getMessage());
		}
	}, UUID::toString);

	public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((buffer, uuid) -> {
		buffer.writeLong(uuid.getMostSignificantBits());
		buffer.writeLong(uuid.getLeastSignificantBits());
	}, buffer -> new UUID(buffer.readLong(), buffer.readLong()));

	private UUIDUtil() {
	}
}
