// Stand-in for Minecraft's LocalPlayer (the host, not rebuilt here): the player of this client, with
// its connection and its chat.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
	public final ClientPacketListener connection;
	private final Consumer<Component> chat;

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
}
