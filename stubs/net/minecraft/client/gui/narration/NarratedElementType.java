// Stand-in for Minecraft's NarratedElementType (the host, not rebuilt here): the kinds of what a
// widget tells the narrator.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
	/**
	 * Only TITLE here; Minecraft also has POSITION, HINT and USAGE.
	 */
	TITLE
}
