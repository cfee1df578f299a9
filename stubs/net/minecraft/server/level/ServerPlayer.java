// Stand-in for Minecraft's ServerPlayer (the host, not rebuilt here): a connected player with a game
// mode, an open menu and the chat messages received; whether the client has the mod decides which
// payloads reach it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player implements net.minecraft.commands.CommandSource {
	private final MinecraftServer server;
	private final boolean moddedClient;
	public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
	private boolean disconnected;
	private int containerCounter;
	private Component menuTitle;

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, boolean moddedClient) {
		super(profile);
		this.server = server;
		this.level = level;
		this.moddedClient = moddedClient;
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) level;
	}

	/** Whether this player's client has the mod (host's knowledge, used by the networking stand-in). */
	public boolean hasModdedClient() {
		return moddedClient;
	}

	/** False when the player already has the mode. */
	public boolean setGameMode(GameType mode) {
		return gameMode.changeGameModeForPlayer(mode);
	}

	public boolean isCreative() {
		return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
	}

	@Override
	public void sendSystemMessage(Component message) {
		super.sendSystemMessage(message);
		server.onChat(this, message);
	}

	public OptionalInt openMenu(MenuProvider provider) {
		if (provider == null) {
			return OptionalInt.empty();
		}
		if (containerMenu != inventoryMenu) {
			closeContainer();
		}
		containerCounter = containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
		if (menu == null) {
			return OptionalInt.empty();
		}
		containerMenu = menu;
		menuTitle = provider.getDisplayName();
		return OptionalInt.of(containerCounter);
	}

	/** The title of the open menu, or null with none open. */
	public Component menuTitle() {
		return containerMenu == inventoryMenu ? null : menuTitle;
	}

	/**
	 * Only zeroes health and clears effects, unlike Minecraft's kill, which deals lethal damage so
	 * that death handling such as drops runs.
	 */
	public void kill(ServerLevel level) {
		setHealth(0.0F);
		removeAllEffects();
	}

	/** The player's own permissions: their operator level, read from the server's operator list. */
	public PermissionSet permissions() {
		return server.getProfilePermissions(new NameAndId(getGameProfile()));
	}

	/** The source the player's typed commands run with. */
	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, server, this, getGameProfile().name(), permissions());
	}

	public boolean hasDisconnected() {
		return disconnected;
	}

	public void disconnect() {
		disconnected = true;
	}
}
