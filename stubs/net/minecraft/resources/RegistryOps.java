// Small working replacement for Minecraft's RegistryOps, written from this project's callers.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;

/** The ops of a format, made aware of the world's registries; the format's work is its delegate's. */
public class RegistryOps<T> implements DynamicOps<T> {
	private final DynamicOps<T> delegate;

	private RegistryOps(DynamicOps<T> delegate) {
		this.delegate = delegate;
	}

	/**
	 * Ignores the registries argument, unlike Minecraft, whose RegistryOps keeps them so
	 * registry-aware codecs can look up entries; here every call only goes to the delegate.
	 */
	public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
		return new RegistryOps<>(delegate);
	}

	@Override
	public T createString(String value) {
		return delegate.createString(value);
	}

	@Override
	public DataResult<String> getStringValue(T input) {
		return delegate.getStringValue(input);
	}

	@Override
	public T createInt(int value) {
		return delegate.createInt(value);
	}

	@Override
	public T createLong(long value) {
		return delegate.createLong(value);
	}

	@Override
	public DataResult<Number> getNumberValue(T input) {
		return delegate.getNumberValue(input);
	}

	@Override
	public T createBoolean(boolean value) {
		return delegate.createBoolean(value);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(T input) {
		return delegate.getBooleanValue(input);
	}

	@Override
	public T createList(List<T> elements) {
		return delegate.createList(elements);
	}

	@Override
	public DataResult<List<T>> getList(T input) {
		return delegate.getList(input);
	}

	@Override
	public T createMap(Map<String, T> entries) {
		return delegate.createMap(entries);
	}

	@Override
	public DataResult<Map<String, T>> getMap(T input) {
		return delegate.getMap(input);
	}
}
