// Small working replacement for Minecraft's NBT Tag, written from this project's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A value of the named binary tag format; tags are equal when their values are. */
public interface Tag {
	byte TAG_END = 0;
	byte TAG_BYTE = 1;
	byte TAG_INT = 3;
	byte TAG_LONG = 4;
	byte TAG_STRING = 8;
	byte TAG_LIST = 9;
	byte TAG_COMPOUND = 10;

	byte getId();

	/** Writes the payload, without the type id or name. */
	void write(DataOutput output) throws IOException;
}
