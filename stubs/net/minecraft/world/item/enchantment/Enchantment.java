// Stand-in for Minecraft's Enchantment (the host, not rebuilt here): a name, a highest level, the
// kinds of item it fits and the group it excludes.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public record Enchantment(Component description, int getMaxLevel, Set<String> kinds, String exclusiveGroup) {
	public boolean canEnchant(ItemStack stack) {
		return stack.is(Items.BOOK) || kinds.contains(stack.getItem().kind());
	}

	public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
		if (first.equals(second)) {
			return false;
		}
		String group = first.value().exclusiveGroup();
		return group.isEmpty() || !group.equals(second.value().exclusiveGroup());
	}

	public static Component getFullname(Holder<Enchantment> holder, int level) {
		// Always appends the level, so Mending at level 1 reads Mending I; the game leaves the
		// numeral off when both the level and the maximum are 1.
		return holder.value().description().copy().append(" " + roman(level));
	}

	private static String roman(int level) {
		String[] numerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
		return level >= 1 && level <= numerals.length ? numerals[level - 1] : Integer.toString(level);
	}

	public static Registry<Enchantment> bootstrap() {
		Registry<Enchantment> registry = new Registry<>();
		add(registry, "sharpness", "Sharpness", 5, Set.of("weapon"), "damage");
		add(registry, "smite", "Smite", 5, Set.of("weapon"), "damage");
		add(registry, "efficiency", "Efficiency", 5, Set.of("tool"), "");
		add(registry, "protection", "Protection", 4, Set.of("armor"), "protection");
		add(registry, "unbreaking", "Unbreaking", 3, Set.of("weapon", "tool", "armor"), "");
		add(registry, "mending", "Mending", 1, Set.of("weapon", "tool", "armor"), "");
		return registry;
	}

	private static void add(Registry<Enchantment> registry, String path, String name, int max, Set<String> kinds,
		String group) {
		registry.register(Identifier.withDefaultNamespace(path), new Enchantment(Component.literal(name), max, kinds, group));
	}
}
