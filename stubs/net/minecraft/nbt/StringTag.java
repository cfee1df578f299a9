// Small working replacement for Minecraft's StringTag, written from this project's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
	@Override
	public byte getId() {
		return TAG_STRING;
	}

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeUTF(value);
	}
}
