// Stand-in for Minecraft's ResourceKey (the host, not rebuilt here): the id of a registry entry.
package net.minecraft.resources;

/**
 * Holds only the entry's id, unlike Minecraft's key, which also names its registry.
 */
public record ResourceKey<T>(Identifier identifier) {
}
