// Small working replacement for Minecraft's ListTag, written from this project's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type. */
public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();

	@Override
	public Tag get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public Tag set(int index, Tag tag) {
		return list.set(index, tag);
	}

	@Override
	public void add(int index, Tag tag) {
		list.add(index, tag);
	}

	@Override
	public Tag remove(int index) {
		return list.remove(index);
	}

	@Override
	public byte getId() {
		return TAG_LIST;
	}

	/** The element type (that of the first element; none for an empty list), the count, then each one. */
	@Override
	public void write(DataOutput output) throws IOException {
		// Element types are never checked against the first, unlike in Minecraft.
		output.writeByte(list.isEmpty() ? TAG_END : list.get(0).getId());
		output.writeInt(list.size());
		for (Tag tag : list) {
			tag.write(output);
		}
	}
}
