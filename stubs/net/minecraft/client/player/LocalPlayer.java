// Stand-in for Minecraft's LocalPlayer (the host, not rebuilt here): the player of this client, with
// its connection, its chat, and what the server last said of its game mode and operator level.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
	public final ClientPacketListener connection;
	private final Consumer<Component> chat;
	private int permissionLevel;
	private boolean creative;

	/** {@code chat} shows what lands in this client's chat. */
	public LocalPlayer(GameProfile profile, ClientPacketListener connection, Consumer<Component> chat) {
		super(profile);
		this.connection = connection;
		this.chat = chat;
	}

	/** A message in this client's own chat, sent to no one else. */
	public void sendSystemMessage(Component message) {
		chat.accept(message);
	}

	public void setPermissionLevel(int level) {
		permissionLevel = level;
	}

	public void setCreative(boolean creative) {
		this.creative = creative;
	}

	/** Operator items are for creative players with operator level 2 or more. */
	public boolean canUseGameMasterBlocks() {
		return creative && permissionLevel >= 2;
	}
}
