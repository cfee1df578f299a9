// Stand-in for Minecraft's PermissionSet (the host, not rebuilt here): answers whether a permission
// is held.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
	PermissionSet NO_PERMISSIONS = permission -> false;
	PermissionSet ALL_PERMISSIONS = permission -> true;

	boolean hasPermission(Permission permission);

	default PermissionSet union(PermissionSet other) {
		return permission -> hasPermission(permission) || other.hasPermission(permission);
	}
}
