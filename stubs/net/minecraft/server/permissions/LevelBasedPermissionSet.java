// Stand-in for Minecraft's LevelBasedPermissionSet (the host, not rebuilt here): every permission up
// to one operator level; sending commands is allowed at every level.
package net.minecraft.server.permissions;

public record LevelBasedPermissionSet(PermissionLevel level) implements PermissionSet {
	public static final LevelBasedPermissionSet ALL = new LevelBasedPermissionSet(PermissionLevel.ALL);
	public static final LevelBasedPermissionSet MODERATOR = new LevelBasedPermissionSet(PermissionLevel.MODERATORS);
	public static final LevelBasedPermissionSet GAMEMASTER = new LevelBasedPermissionSet(PermissionLevel.GAMEMASTERS);
	public static final LevelBasedPermissionSet ADMIN = new LevelBasedPermissionSet(PermissionLevel.ADMINS);
	public static final LevelBasedPermissionSet OWNER = new LevelBasedPermissionSet(PermissionLevel.OWNERS);

	@Override
	public boolean hasPermission(Permission permission) {
		if (permission instanceof Permission.HasCommandLevel needed) {
			return level.isEqualOrHigherThan(needed.level());
		}
		return permission == Permissions.CHAT_SEND_COMMANDS;
	}

	public static LevelBasedPermissionSet forLevel(PermissionLevel level) {
		return new LevelBasedPermissionSet(level);
	}
}
