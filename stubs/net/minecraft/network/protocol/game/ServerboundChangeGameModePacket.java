// Stand-in for Minecraft's ServerboundChangeGameModePacket (the host, not rebuilt here): the game
// mode a client picked with F3+F4.
package net.minecraft.network.protocol.game;

import net.minecraft.world.level.GameType;

public record ServerboundChangeGameModePacket(GameType mode) {
}
