// Stand-in for Minecraft's ChatFormatting (the host, not rebuilt here): the colours and styles the
// mod names, with the RGB a colour draws in.
package net.minecraft;

public enum ChatFormatting {
	DARK_AQUA(0x00AAAA), DARK_GRAY(0x555555), BLUE(0x5555FF), GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555),
	LIGHT_PURPLE(0xFF55FF), GOLD(0xFFAA00), YELLOW(0xFFFF55), GRAY(0xAAAAAA), WHITE(0xFFFFFF), BOLD(-1);

	private final int color;

	ChatFormatting(int color) {
		this.color = color;
	}

	public Integer getColor() {
		return color < 0 ? null : color;
	}

	public boolean isColor() {
		return color >= 0;
	}
}
