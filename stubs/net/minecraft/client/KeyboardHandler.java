// Stand-in for Minecraft's KeyboardHandler (the host, not rebuilt here): the clipboard, kept as text.
package net.minecraft.client;

public class KeyboardHandler {
	private String clipboard = "";

	/**
	 * Held in memory here; the game uses the system clipboard.
	 */
	public void setClipboard(String text) {
		clipboard = text;
	}

	public String getClipboard() {
		return clipboard;
	}
}
