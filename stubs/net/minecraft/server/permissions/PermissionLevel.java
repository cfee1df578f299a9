// Stand-in for Minecraft's PermissionLevel (the host, not rebuilt here): the five operator levels.
package net.minecraft.server.permissions;

public enum PermissionLevel {
	ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS;

	public boolean isEqualOrHigherThan(PermissionLevel other) {
		return ordinal() >= other.ordinal();
	}

	public static PermissionLevel byId(int id) {
		return values()[Math.clamp(id, 0, 4)];
	}
}
