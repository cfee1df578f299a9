// Stand-in for Minecraft's Registry (the host, not rebuilt here): values by id, in the order registered.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
	private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();

	public T register(Identifier id, T value) {
		// A duplicate id silently replaces the earlier value in this stub, unlike Minecraft's
		// registries, which throw on a duplicate key.
		byId.put(id, new Holder.Reference<>(new ResourceKey<>(id), value));
		return value;
	}

	public Identifier getKey(T value) {
		for (Holder.Reference<T> holder : byId.values()) {
			if (holder.value() == value) {
				return holder.key().identifier();
			}
		}
		return null;
	}

	public T getValue(Identifier id) {
		Holder.Reference<T> holder = byId.get(id);
		return holder == null ? null : holder.value();
	}

	public Optional<Holder.Reference<T>> get(Identifier id) {
		return Optional.ofNullable(byId.get(id));
	}

	public Stream<Holder.Reference<T>> listElements() {
		return byId.values().stream();
	}

	@Override
	public Iterator<T> iterator() {
		return byId.values().stream().map(Holder.Reference::value).iterator();
	}
}
