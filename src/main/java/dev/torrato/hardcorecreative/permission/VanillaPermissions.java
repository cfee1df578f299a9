package dev.torrato.hardcorecreative.permission;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;

/**
 * This class applies our permission model to vanilla's own permission system: command source permissions, player
 * permissions, and the permission level sent to the client.
 */
public final class VanillaPermissions {

    /**
     * What command authority grants: moderator and gamemaster commands, entity selectors and sending commands.
     */
    private static final PermissionSet CREATIVE_COMMANDS = VanillaPermissions::isCreativeCommandPermission;

    private VanillaPermissions() {
    }

    /**
     * Augments a command source's permissions. Owners get the full set, players with the self command node get the
     * creative command permissions on top of what they have.
     */
    public static PermissionSet augmentCommandPermissions(CommandSourceStack source, PermissionSet existing) {
        // Null input is returned unchanged, so the caller's own permission set is not replaced.
        if (source == null || existing == null) {
            return existing;
        }
        // Only player sources are augmented; console, command blocks and other entities keep their
        // existing permissions.
        if (source.getEntity() instanceof ServerPlayer player) {
            PermissionService service = PermissionService.get();
            // The owner check comes first, so an owner always receives the full set whether or not
            // they hold the self command node.
            if (service.isWorldOwner(player)) {
                return PermissionSet.ALL_PERMISSIONS;
            }
            if (service.has(player, PermissionNode.COMMAND_SELF)) {
                // A union adds the creative command permissions on top of the existing set, so
                // none of the player's current permissions are lost.
                return existing.union(CREATIVE_COMMANDS);
            }
        }
        return existing;
    }

    /**
     * Augments a command source by raising its maximum permission: the full set for owners, the creative command
     * permissions for players with the self command node.
     */
    public static CommandSourceStack augmentCommandSource(CommandSourceStack source) {
        if (source == null) {
            return null;
        }
        if (source.getEntity() instanceof ServerPlayer player) {
            PermissionService service = PermissionService.get();
            if (service.isWorldOwner(player)) {
                // Unlike augmentCommandPermissions, this raises the source's maximum permission
                // rather than forming a union.
                return source.withMaximumPermission(PermissionSet.ALL_PERMISSIONS);
            }
            if (service.has(player, PermissionNode.COMMAND_SELF)) {
                return source.withMaximumPermission(CREATIVE_COMMANDS);
            }
        }
        return source;
    }

    /**
     * Resolves a player's vanilla permission set. Authorized players get gamemaster level, and the owner gets the full
     * set.
     */
    public static PermissionSet augmentPlayerPermissions(ServerPlayer player, PermissionSet existing) {
        if (player == null || existing == null) {
            return existing;
        }
        PermissionService service = PermissionService.get();
        if (service.isWorldOwner(player)) {
            return PermissionSet.ALL_PERMISSIONS;
        }
        // Authorized non-owners gain gamemaster level through a union, which only adds to what
        // they already have.
        return service.isAuthorized(player)
                ? existing.union(LevelBasedPermissionSet.GAMEMASTER)
                : existing;
    }

    /** Overrides the permission level sent to the client, never lowering the vanilla one. */
    public static LevelBasedPermissionSet effectiveClientPermissionLevel(ServerPlayer player,
            LevelBasedPermissionSet vanilla) {
        if (player == null || vanilla == null) {
            return vanilla;
        }
        PermissionService service = PermissionService.get();
        if (service.isWorldOwner(player)) {
            // Taking the higher level means a vanilla level above the requested one is kept, so
            // the client level is never lowered.
            return higher(vanilla, LevelBasedPermissionSet.OWNER);
        }
        return service.isAuthorized(player)
                ? higher(vanilla, LevelBasedPermissionSet.GAMEMASTER)
                : vanilla;
    }

    /** Whether this player may use the game mode switcher: owners and players with the self command node. */
    public static boolean canUseGameModeSwitcher(ServerPlayer player) {
        PermissionService service = PermissionService.get();
        return player != null && (service.isWorldOwner(player) || service.has(player, PermissionNode.COMMAND_SELF));
    }

    private static LevelBasedPermissionSet higher(LevelBasedPermissionSet current, LevelBasedPermissionSet requested) {
        // Ties keep the current set, so an equal vanilla level is returned as it was.
        return current.level().isEqualOrHigherThan(requested.level()) ? current : requested;
    }

    private static boolean isCreativeCommandPermission(Permission permission) {
        // Identity checks against the shared Permissions constants; any other permission is
        // outside this set.
        return permission == Permissions.COMMANDS_MODERATOR || permission == Permissions.COMMANDS_GAMEMASTER
                || permission == Permissions.COMMANDS_ENTITY_SELECTORS || permission == Permissions.CHAT_SEND_COMMANDS;
    }
}
