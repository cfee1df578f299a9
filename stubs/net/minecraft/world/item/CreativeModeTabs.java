// Stand-in for Minecraft's CreativeModeTabs (the host, not rebuilt here): a few tabs of the item registry.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.flag.FeatureFlagSet;

public final class CreativeModeTabs {
	private static final List<CreativeModeTab> TABS = List.of(
		new CreativeModeTab("Building Blocks", CreativeModeTab.Type.CATEGORY, Items.GRASS_BLOCK, Items.GRASS_BLOCK,
			Items.STONE, Items.DIRT, Items.OAK_LOG, Items.TNT),
		new CreativeModeTab("Tools & Utilities", CreativeModeTab.Type.CATEGORY, Items.DIAMOND_PICKAXE,
			Items.DIAMOND_PICKAXE, Items.COMPASS, Items.MAP, Items.LAVA_BUCKET, Items.NAME_TAG, Items.ELYTRA),
		new CreativeModeTab("Combat", CreativeModeTab.Type.CATEGORY, Items.DIAMOND_SWORD, Items.DIAMOND_SWORD,
			Items.IRON_SWORD, Items.DIAMOND_CHESTPLATE, Items.ARROW, Items.SPECTRAL_ARROW),
		new CreativeModeTab("Food & Drinks", CreativeModeTab.Type.CATEGORY, Items.GOLDEN_APPLE, Items.GOLDEN_APPLE,
			Items.BREAD),
		new CreativeModeTab("Ingredients", CreativeModeTab.Type.CATEGORY, Items.IRON_INGOT, Items.IRON_INGOT,
			Items.GOLD_INGOT, Items.DIAMOND, Items.FEATHER, Items.PAPER, Items.BOOK, Items.NETHER_STAR),
		new CreativeModeTab("Search", CreativeModeTab.Type.SEARCH, Items.COMPASS));

	private CreativeModeTabs() {
	}

	public static List<CreativeModeTab> tabs() {
		return TABS;
	}

	/** The tabs here are fixed; reports whether they are ready. */
	public static boolean tryRebuildTabContents(FeatureFlagSet features, boolean operatorTab, HolderLookup.Provider registries) {
		// Always returns false and builds nothing; the game rebuilds every tab's items and returns
		// true when the features, operator flag or registries have changed.
		return false;
	}
}
