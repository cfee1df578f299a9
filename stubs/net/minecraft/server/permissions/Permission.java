// Stand-in for Minecraft's Permission (the host, not rebuilt here): one thing a source may be allowed,
// here a command level.
package net.minecraft.server.permissions;

public interface Permission {
	record HasCommandLevel(PermissionLevel level) implements Permission {
	}
}
