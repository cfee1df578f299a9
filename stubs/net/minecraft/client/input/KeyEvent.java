// Stand-in for Minecraft's KeyEvent (the host, not rebuilt here): a pressed key with its GLFW key
// code, scancode and modifier bits.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key, int scancode, int modifiers) {
	public boolean hasControlDown() {
		return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
	}
}
