// Stand-in for Minecraft's MouseButtonInfo (the host, not rebuilt here): which mouse button, with
// the GLFW modifier bits held.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
