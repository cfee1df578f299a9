package dev.torrato.hardcorecreative.permission;

/**
 * The mod's two command permissions, as asked of {@link PermissionService#has}.
 */
public enum PermissionNode {
    /** A player's own creative commands: held by whoever is authorized for creative. */
    COMMAND_SELF,

    /** Acting on other players: held by ranks that may manage players, and by the console. */
    COMMAND_OTHERS
}
