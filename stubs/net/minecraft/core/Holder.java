// Stand-in for Minecraft's Holder (the host, not rebuilt here): a registered value with its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
	T value();

	final class Reference<T> implements Holder<T> {
		private final ResourceKey<T> key;
		private final T value;

		public Reference(ResourceKey<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public T value() {
			return value;
		}

		public ResourceKey<T> key() {
			return key;
		}

		public String getRegisteredName() {
			return key.identifier().toString();
		}

		@Override
		public String toString() {
			return getRegisteredName();
		}
	}
}
