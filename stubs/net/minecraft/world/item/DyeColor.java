// Stand-in for Minecraft's DyeColor (the host, not rebuilt here).
package net.minecraft.world.item;

import java.util.Locale;

public enum DyeColor {
	/**
	 * Only nine of the game's sixteen colours are present.
	 */
	WHITE, LIGHT_GRAY, GRAY, BLACK, RED, LIME, CYAN, LIGHT_BLUE, PURPLE;

	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}
}
