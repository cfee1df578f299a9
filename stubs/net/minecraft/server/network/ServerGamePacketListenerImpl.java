// Stand-in for Minecraft's server-side connection of a player (the host, not rebuilt here).
package net.minecraft.server.network;

import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ServerboundChangeGameModePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class ServerGamePacketListenerImpl {
	public ServerPlayer player;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
	}

	/** F3+F4: vanilla switches the mode for a player with gamemaster commands, and refuses anyone else. */
	public void handleChangeGameMode(ServerboundChangeGameModePacket packet) {
		PacketUtils.ensureRunningOnSameThread(packet, this, player.level());
		if (player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
			player.setGameMode(packet.mode());
		}
	}
}
