// Stand-in for Minecraft's Window (the host, not rebuilt here): this host opens no window, so
// Minecraft.getWindow() returns null and this is never made; it names what the mod reads.
package com.mojang.blaze3d.platform;

public final class Window {
	private final long handle;
	private final int guiScale;

	public Window(long handle, int guiScale) {
		this.handle = handle;
		this.guiScale = guiScale;
	}

	/** The GLFW window handle. */
	public long handle() {
		return handle;
	}

	public int getGuiScale() {
		return guiScale;
	}
}
