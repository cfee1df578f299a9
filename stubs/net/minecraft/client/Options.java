// Stand-in for Minecraft's Options (the host, not rebuilt here): the two client options the mod reads,
// at the game's defaults.
package net.minecraft.client;

public class Options {
	public String languageCode = "en_us";
	private int menuBackgroundBlurriness = 5;

	public int getMenuBackgroundBlurriness() {
		return menuBackgroundBlurriness;
	}
}
