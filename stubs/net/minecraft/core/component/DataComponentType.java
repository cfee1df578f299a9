// Stand-in for Minecraft's DataComponentType (the host, not rebuilt here): the key of one item component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
