// Stand-in for Minecraft's CreativeModeTab (the host, not rebuilt here): a named group of items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class CreativeModeTab {
	private final Component displayName;
	private final Type type;
	private final ItemStack icon;
	/**
	 * Filled once in the constructor; the game's tab stays empty until its contents are built.
	 */
	private final List<ItemStack> displayItems = new ArrayList<>();

	CreativeModeTab(String name, Type type, Item icon, Item... items) {
		this.displayName = Component.literal(name);
		this.type = type;
		this.icon = new ItemStack(icon);
		for (Item item : items) {
			displayItems.add(new ItemStack(item));
		}
	}

	public Component getDisplayName() {
		return displayName;
	}

	public Type getType() {
		return type;
	}

	public ItemStack getIconItem() {
		return icon;
	}

	public Collection<ItemStack> getDisplayItems() {
		return displayItems;
	}

	public enum Type {
		CATEGORY, INVENTORY, HOTBAR, SEARCH
	}
}
