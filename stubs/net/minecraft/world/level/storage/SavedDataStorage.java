// Stand-in for Minecraft's saved data storage (the host, not rebuilt here): keeps each kind of world
// data in memory and in data/<name>.dat of the world folder, written through its codec and NbtIo.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Keeps each kind of world data in memory, reading folder/<id path>.dat on first request and
 * writing dirty entries back on save; unlike Minecraft, this stub never applies dataFixType
 * upgrades and writes files synchronously.
 */
public final class SavedDataStorage {
	private final Path folder;
	private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

	public SavedDataStorage(Path folder) {
		this.folder = folder;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
		T data = (T) cache.get(type);
		if (data == null) {
			data = read(type);
			cache.put(type, data);
		}
		return data;
	}

	public <T extends SavedData> void set(SavedDataType<T> type, T data) {
		cache.put(type, data);
		data.setDirty();
	}

	/** Writes every dirty entry to its file. */
	public void saveAndJoin() {
		cache.forEach(this::write);
	}

	private <T extends SavedData> T read(SavedDataType<T> type) {
		Path file = file(type);
		if (Files.isRegularFile(file)) {
			try {
				CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
				return type.codec().parse(NbtOps.INSTANCE, root.get("data")).result().orElseGet(type.constructor());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return type.constructor().get();
	}

	@SuppressWarnings("unchecked")
	private <T extends SavedData> void write(SavedDataType<?> type, SavedData data) {
		if (!data.isDirty()) {
			return;
		}
		SavedDataType<T> typed = (SavedDataType<T>) type;
		Tag encoded = typed.codec().encodeStart(NbtOps.INSTANCE, (T) data).result().orElseThrow();
		CompoundTag root = new CompoundTag();
		root.put("data", encoded);
		try {
			Files.createDirectories(folder);
			NbtIo.writeCompressed(root, file(type));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		data.setDirty(false);
	}

	private Path file(SavedDataType<?> type) {
		return folder.resolve(type.id().getPath() + ".dat");
	}
}
