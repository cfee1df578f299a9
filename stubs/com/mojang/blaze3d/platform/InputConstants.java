// Stand-in for Minecraft's InputConstants (the host, not rebuilt here): the key kinds and the key
// codes the mod binds, with GLFW's values.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
	public static final int KEY_K = GLFW.GLFW_KEY_K;

	private InputConstants() {
	}

	/** Where a key code comes from. */
	public enum Type {
		KEYSYM,
		SCANCODE,
		MOUSE
	}
}
