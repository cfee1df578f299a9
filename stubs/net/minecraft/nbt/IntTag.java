// Small working replacement for Minecraft's IntTag, written from this project's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
	@Override
	public byte getId() {
		return TAG_INT;
	}

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeInt(value);
	}
}
