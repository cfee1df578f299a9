// Small working replacement for Minecraft's ByteTag, written from this project's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A byte; booleans are stored as 1 and 0. */
public record ByteTag(byte value) implements Tag {
	@Override
	public byte getId() {
		return TAG_BYTE;
	}

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeByte(value);
	}
}
