// Stand-in for Minecraft's BuiltInRegistries (the host, not rebuilt here): the item registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
	public static final Registry<Item> ITEM = new Registry<>();

	static {
		// Loading Items fills the registry (a no-op while Items itself is loading).
		try {
			Class.forName(Items.class.getName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private BuiltInRegistries() {
	}
}
