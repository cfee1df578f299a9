// Small working replacement for Minecraft's ByteBufCodecs, written from this project's callers.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/**
 * Codecs over netty buffers. Variable-length numbers take 7 bits a byte, the high bit set while
 * more bytes follow; strings are their UTF-8 byte count as such a number, then the bytes.
 */
public interface ByteBufCodecs {
	StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

	StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
			(buffer, value) -> writeVarLong(buffer, value & 0xFFFFFFFFL), buffer -> (int) readVarLong(buffer, 5));

	StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong,
			buffer -> readVarLong(buffer, 10));

	StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

	/** A string of at most {@code maxLength} characters; a longer one fails to encode or decode. */
	static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
		return StreamCodec.of((buffer, value) -> {
			if (value.length() > maxLength) {
				// Minecraft throws netty's EncoderException here, and DecoderException when
				// decoding; this stub uses IllegalArgumentException.
				throw new IllegalArgumentException(
						"String too big (was " + value.length() + " characters, max " + maxLength + ")");
			}
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			VAR_INT.encode(buffer, bytes.length);
			buffer.writeBytes(bytes);
		}, buffer -> {
			int length = VAR_INT.decode(buffer);
			if (length < 0 || length > maxLength * 3) {
				throw new IllegalArgumentException("The received encoded string buffer length is not allowed ("
						+ length + ", max " + maxLength * 3 + ")");
			}
			String value = buffer.readCharSequence(length, StandardCharsets.UTF_8).toString();
			if (value.length() > maxLength) {
				throw new IllegalArgumentException("The received string length is longer than maximum allowed ("
						+ value.length() + " > " + maxLength + ")");
			}
			return value;
		});
	}

	/** A value sent as its id, a variable-length int. */
	static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> idLookup, ToIntFunction<T> idGetter) {
		return StreamCodec.of((buffer, value) -> VAR_INT.encode(buffer, idGetter.applyAsInt(value)),
				buffer -> idLookup.apply(VAR_INT.decode(buffer)));
	}

	/** A list of at most {@code maxSize} values: the count, then each value. */
	static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
		return codec -> StreamCodec.of((buffer, list) -> {
			if (list.size() > maxSize) {
				// As with strings, Minecraft throws EncoderException or DecoderException for an
				// oversize list.
				throw new IllegalArgumentException(list.size() + " elements exceeded max size of: " + maxSize);
			}
			VAR_INT.encode(buffer, list.size());
			for (V value : list) {
				codec.encode(buffer, value);
			}
		}, buffer -> {
			int size = VAR_INT.decode(buffer);
			if (size < 0 || size > maxSize) {
				throw new IllegalArgumentException(size + " elements exceeded max size of: " + maxSize);
			}
			List<V> list = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				list.add(codec.decode(buffer));
			}
			return list;
		});
	}

	private static void writeVarLong(ByteBuf buffer, long value) {
		while ((value & ~0x7FL) != 0) {
			buffer.writeByte((int) (value & 0x7F) | 0x80);
			value >>>= 7;
		}
		buffer.writeByte((int) value);
	}

	private static long readVarLong(ByteBuf buffer, int maxBytes) {
		long value = 0;
		for (int i = 0; i < maxBytes; i++) {
			byte read = buffer.readByte();
			value |= (long) (read & 0x7F) << (7 * i);
			if ((read & 0x80) == 0) {
				return value;
			}
		}
		// Minecraft throws a RuntimeException saying the VarInt or VarLong is too big.
		throw new IllegalArgumentException("Variable-length number longer than " + maxBytes + " bytes");
	}
}
