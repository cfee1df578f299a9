// Small working replacement for Minecraft's NbtIo, written from this project's callers.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Reads and writes gzip-compressed NBT files: a root compound with an empty name. */
public final class NbtIo {
	private NbtIo() {
	}

	public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
		try (DataOutputStream output = new DataOutputStream(
				new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
			output.writeByte(tag.getId());
			output.writeUTF("");
			tag.write(output);
		}
	}

	public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
		try (DataInputStream input = new DataInputStream(
				new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
			if (input.readByte() != Tag.TAG_COMPOUND) {
				throw new IOException("Root tag must be a named compound tag");
			}
			input.readUTF();
			return (CompoundTag) read(input, Tag.TAG_COMPOUND, accounter);
		}
	}

	private static Tag read(DataInput input, byte id, NbtAccounter accounter) throws IOException {
		switch (id) {
			case Tag.TAG_BYTE:
				accounter.accountBytes(1);
				return new ByteTag(input.readByte());
			case Tag.TAG_INT:
				accounter.accountBytes(4);
				return new IntTag(input.readInt());
			case Tag.TAG_LONG:
				accounter.accountBytes(8);
				return new LongTag(input.readLong());
			case Tag.TAG_STRING:
				String value = input.readUTF();
				accounter.accountBytes(2 + value.length());
				return new StringTag(value);
			case Tag.TAG_LIST:
				byte type = input.readByte();
				int size = input.readInt();
				accounter.accountBytes(5);
				ListTag list = new ListTag();
				for (int i = 0; i < size; i++) {
					list.add(read(input, type, accounter));
				}
				return list;
			case Tag.TAG_COMPOUND:
				CompoundTag compound = new CompoundTag();
				for (byte entry = input.readByte(); entry != Tag.TAG_END; entry = input.readByte()) {
					String key = input.readUTF();
					accounter.accountBytes(3 + key.length());
					compound.put(key, read(input, entry, accounter));
				}
				accounter.accountBytes(1);
				return compound;
			// Short, float, double and array tags land here and fail, though Minecraft reads every
			// NBT type; nesting depth is also not limited here, unlike Minecraft's reader.
			default:
				throw new IOException("Unknown NBT tag type " + id);
		}
	}
}
