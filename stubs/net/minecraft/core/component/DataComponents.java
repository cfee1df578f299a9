// Stand-in for Minecraft's DataComponents (the host, not rebuilt here): the item components the mod sets.
package net.minecraft.core.component;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.enchantment.Enchantment;

public final class DataComponents {
	public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
	public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("lore");
	public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>("profile");
	/**
	 * Holds a plain map here; Minecraft's own component holds an ItemEnchantments value instead.
	 */
	public static final DataComponentType<Map<Holder<Enchantment>, Integer>> ENCHANTMENTS =
		new DataComponentType<>("enchantments");

	private DataComponents() {
	}
}
