// Stand-in for Minecraft's CommandBuildContext (the host, not rebuilt here): what commands are built
// with (the game's registries); nothing here reads it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
