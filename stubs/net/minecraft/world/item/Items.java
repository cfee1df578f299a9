// Stand-in for Minecraft's Items (the host, not rebuilt here): a small registry of the items the mod
// names and a few more to give; dyes and panes come in colours.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

public final class Items {
	public static final Item AIR = new Item("air", 64, "");
	public static final Item ARROW = new Item("arrow", 64, "");
	public static final Item BARRIER = new Item("barrier", 64, "");
	public static final Item BEACON = new Item("beacon", 64, "");
	public static final Item BONE_MEAL = new Item("bone_meal", 64, "");
	public static final Item BOOK = new Item("book", 64, "");
	public static final Item BREAD = new Item("bread", 64, "");
	public static final Item COMPARATOR = new Item("comparator", 64, "");
	public static final Item COMPASS = new Item("compass", 64, "");
	public static final Item DIAMOND = new Item("diamond", 64, "");
	public static final Item DIAMOND_CHESTPLATE = new Item("diamond_chestplate", 1, "armor");
	public static final Item DIAMOND_PICKAXE = new Item("diamond_pickaxe", 1, "tool");
	public static final Item DIAMOND_SWORD = new Item("diamond_sword", 1, "weapon");
	public static final Item DIRT = new Item("dirt", 64, "");
	public static final Item ELYTRA = new Item("elytra", 1, "");
	public static final Item ENCHANTED_BOOK = new Item("enchanted_book", 1, "");
	public static final Item ENDER_CHEST = new Item("ender_chest", 64, "");
	public static final Item ENDER_EYE = new Item("ender_eye", 64, "");
	public static final Item ENDER_PEARL = new Item("ender_pearl", 16, "");
	public static final Item FEATHER = new Item("feather", 64, "");
	public static final Item GOLDEN_APPLE = new Item("golden_apple", 64, "");
	public static final Item GOLD_INGOT = new Item("gold_ingot", 64, "");
	public static final Item GRASS_BLOCK = new Item("grass_block", 64, "");
	public static final Item HOPPER = new Item("hopper", 64, "");
	public static final Item IRON_INGOT = new Item("iron_ingot", 64, "");
	public static final Item IRON_SWORD = new Item("iron_sword", 1, "weapon");
	public static final Item LAVA_BUCKET = new Item("lava_bucket", 1, "");
	public static final Item LEVER = new Item("lever", 64, "");
	public static final Item MAP = new Item("map", 64, "");
	public static final Item NAME_TAG = new Item("name_tag", 64, "");
	public static final Item NETHER_STAR = new Item("nether_star", 64, "");
	public static final Item OAK_LOG = new Item("oak_log", 64, "");
	public static final Item PAPER = new Item("paper", 64, "");
	public static final Item PLAYER_HEAD = new Item("player_head", 64, "");
	public static final Item REDSTONE_TORCH = new Item("redstone_torch", 64, "");
	public static final Item SKELETON_SKULL = new Item("skeleton_skull", 64, "");
	public static final Item SPECTRAL_ARROW = new Item("spectral_arrow", 64, "");
	public static final Item STONE = new Item("stone", 64, "");
	public static final Item TNT = new Item("tnt", 64, "");
	public static final Item TORCH = new Item("torch", 64, "");
	public static final Item WRITABLE_BOOK = new Item("writable_book", 1, "");
	public static final Item WRITTEN_BOOK = new Item("written_book", 16, "");
	/**
	 * Only the nine DyeColor values here get an item, reached through pick; the game has sixteen
	 * colours, each dye and each pane its own field such as WHITE_DYE.
	 */
	public static final Colored DYE = new Colored("dye");
	public static final Colored STAINED_GLASS_PANE = new Colored("stained_glass_pane");

	private Items() {
	}

	/** One item per dye colour, named colour_stem. */
	public static final class Colored {
		private final Map<DyeColor, Item> byColor = new EnumMap<>(DyeColor.class);

		Colored(String stem) {
			for (DyeColor color : DyeColor.values()) {
				byColor.put(color, new Item(color.getName() + "_" + stem, 64, ""));
			}
		}

		public Item pick(DyeColor color) {
			return byColor.get(color);
		}
	}
}
