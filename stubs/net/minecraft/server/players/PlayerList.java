// Stand-in for Minecraft's PlayerList (the host, not rebuilt here): the connected players, the
// operators, broadcasts and respawn.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.entity.Entity;

public final class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final ServerOpList ops = new ServerOpList();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public ServerPlayer getPlayer(UUID uuid) {
		for (ServerPlayer player : players) {
			if (player.getUUID().equals(uuid)) {
				return player;
			}
		}
		return null;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : players) {
			if (player.getGameProfile().name().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public ServerOpList getOps() {
		return ops;
	}

	/** Sends the player's operator level on to the form that tells their client. */
	public void sendPlayerPermissionLevel(ServerPlayer player) {
		sendPlayerPermissionLevel(player, server.getProfilePermissions(new NameAndId(player.getGameProfile())));
	}

	/** Where vanilla turns the level into the packet for the client; nothing travels here either. */
	private void sendPlayerPermissionLevel(ServerPlayer player, LevelBasedPermissionSet permissions) {
	}

	/**
	 * The overlay flag is ignored here, unlike Minecraft's, where true shows the message above the
	 * hotbar instead of in chat.
	 */
	public void broadcastSystemMessage(Component message, boolean overlay) {
		for (ServerPlayer player : List.copyOf(players)) {
			player.sendSystemMessage(message);
		}
	}

	/**
	 * Replaces the player with a new one at full health, carrying over the profile, mode and (with
	 * keepInventory) the items.
	 */
	public ServerPlayer respawn(ServerPlayer player, boolean keepInventory, Entity.RemovalReason reason) {
		ServerPlayer fresh = new ServerPlayer(server, server.overworld(), player.getGameProfile(), player.hasModdedClient());
		fresh.setGameMode(player.gameMode.getGameModeForPlayer());
		if (keepInventory) {
			for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
				fresh.getInventory().setItem(slot, player.getInventory().getItem(slot));
			}
		}
		fresh.messages().addAll(player.messages());
		players.set(players.indexOf(player), fresh);
		ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, fresh, keepInventory);
		return fresh;
	}
}
