// Small working replacement for Minecraft's NbtOps, written from this project's callers.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Lets codecs write NBT tags: strings, numbers, booleans as bytes, lists and compounds. */
public class NbtOps implements DynamicOps<Tag> {
	public static final NbtOps INSTANCE = new NbtOps();

	protected NbtOps() {
	}

	@Override
	public Tag createString(String value) {
		return new StringTag(value);
	}

	@Override
	public DataResult<String> getStringValue(Tag input) {
		return input instanceof StringTag string ? DataResult.success(string.value())
				: DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public Tag createInt(int value) {
		return new IntTag(value);
	}

	@Override
	public Tag createLong(long value) {
		return new LongTag(value);
	}

	@Override
	public DataResult<Number> getNumberValue(Tag input) {
		// Only byte, int and long tags count as numbers here; Minecraft's NbtOps accepts every
		// numeric tag.
		return switch (input) {
			case ByteTag tag -> DataResult.success(tag.value());
			case IntTag tag -> DataResult.success(tag.value());
			case LongTag tag -> DataResult.success(tag.value());
			default -> DataResult.error(() -> "Not a number: " + input);
		};
	}

	@Override
	public Tag createBoolean(boolean value) {
		return new ByteTag((byte) (value ? 1 : 0));
	}

	@Override
	public DataResult<Boolean> getBooleanValue(Tag input) {
		return getNumberValue(input).map(number -> number.byteValue() != 0);
	}

	@Override
	public Tag createList(List<Tag> elements) {
		ListTag list = new ListTag();
		list.addAll(elements);
		return list;
	}

	@Override
	public DataResult<List<Tag>> getList(Tag input) {
		return input instanceof ListTag list ? DataResult.success(List.copyOf(list))
				: DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public Tag createMap(Map<String, Tag> entries) {
		CompoundTag compound = new CompoundTag();
		entries.forEach(compound::put);
		return compound;
	}

	@Override
	public DataResult<Map<String, Tag>> getMap(Tag input) {
		if (!(input instanceof CompoundTag compound)) {
			return DataResult.error(() -> "Not a map: " + input);
		}
		Map<String, Tag> entries = new LinkedHashMap<>();
		for (String key : compound.keySet()) {
			entries.put(key, compound.get(key));
		}
		return DataResult.success(entries);
	}
}
