// Small working replacement for Minecraft's LongTag, written from this project's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements Tag {
	@Override
	public byte getId() {
		return TAG_LONG;
	}

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeLong(value);
	}
}
