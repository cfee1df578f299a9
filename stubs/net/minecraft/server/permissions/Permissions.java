// Stand-in for Minecraft's Permissions (the host, not rebuilt here): the shared permission constants.
package net.minecraft.server.permissions;

public final class Permissions {
	public static final Permission CHAT_SEND_COMMANDS = new Permission() {
	};
	public static final Permission COMMANDS_ENTITY_SELECTORS = new Permission.HasCommandLevel(PermissionLevel.GAMEMASTERS);
	public static final Permission COMMANDS_MODERATOR = new Permission.HasCommandLevel(PermissionLevel.MODERATORS);
	public static final Permission COMMANDS_GAMEMASTER = new Permission.HasCommandLevel(PermissionLevel.GAMEMASTERS);
	public static final Permission COMMANDS_ADMIN = new Permission.HasCommandLevel(PermissionLevel.ADMINS);
	public static final Permission COMMANDS_OWNER = new Permission.HasCommandLevel(PermissionLevel.OWNERS);

	private Permissions() {
	}
}
