// Stand-in for Minecraft's MouseButtonEvent (the host, not rebuilt here): a mouse button at a
// point of the screen.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
	public int button() {
		return buttonInfo.button();
	}
}
