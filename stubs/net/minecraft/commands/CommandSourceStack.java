// Stand-in for Minecraft's CommandSourceStack (the host, not rebuilt here): who runs a command, with
// which permissions, and where its replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

public final class CommandSourceStack implements SharedSuggestionProvider {
	public final CommandSource source;
	private final MinecraftServer server;
	private final Entity entity;
	private final String textName;
	private final PermissionSet permissions;

	public CommandSourceStack(CommandSource source, MinecraftServer server, Entity entity, String textName,
		PermissionSet permissions) {
		this.source = source;
		this.server = server;
		this.entity = entity;
		this.textName = textName;
		this.permissions = permissions;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public Entity getEntity() {
		return entity;
	}

	public ServerPlayer getPlayer() {
		return entity instanceof ServerPlayer player ? player : null;
	}

	public String getTextName() {
		return textName;
	}

	public PermissionSet permissions() {
		return permissions;
	}

	public CommandSourceStack withMaximumPermission(PermissionSet more) {
		return new CommandSourceStack(source, server, entity, textName, permissions.union(more));
	}

	/**
	 * The broadcastToAdmins flag is ignored in this stub and the message always goes to the
	 * source, unlike Minecraft, which also tells operators when the flag is true.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
		source.sendSystemMessage(message.get());
	}

	public void sendFailure(Component message) {
		source.sendSystemMessage(message);
	}

	public void sendSystemMessage(Component message) {
		source.sendSystemMessage(message);
	}
}
