// Stand-in for Minecraft's Item (the host, not rebuilt here): an id, a stack size and what it may
// be enchanted for.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
	private final Identifier id;
	private final int maxStackSize;
	private final String kind;

	/** kind: "tool", "weapon", "armor" or "" for plain items. */
	Item(String path, int maxStackSize, String kind) {
		this.id = Identifier.withDefaultNamespace(path);
		this.maxStackSize = maxStackSize;
		this.kind = kind;
		BuiltInRegistries.ITEM.register(id, this);
	}

	@Override
	public Item asItem() {
		return this;
	}

	public String kind() {
		return kind;
	}

	public int getDefaultMaxStackSize() {
		return maxStackSize;
	}

	public ItemStack getDefaultInstance() {
		return new ItemStack(this);
	}

	public Component getName() {
		// This title-cases the path, where the game gives a translatable name instead.
		String[] words = id.getPath().split("_");
		StringBuilder name = new StringBuilder();
		for (String word : words) {
			name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return Component.literal(name.toString());
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
