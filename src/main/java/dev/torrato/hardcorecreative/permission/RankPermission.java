package dev.torrato.hardcorecreative.permission;

/**
 * The named permissions a {@link Rank} may grant. Whether one rank may assign another is decided by
 * {@link Rank#mayAssign(Rank, Rank)}.
 */
public enum RankPermission {
    /** Use creative mode. */
    USE_CREATIVE,

    /** Use the extra slots. */
    EXTRA_SLOTS,

    /** Open the panel. */
    OPEN_PANEL,

    /** Manage players. */
    MANAGE_PLAYERS,

    /** Manage ranks. */
    MANAGE_RANKS,

    /** Edit server settings. */
    MANAGE_SETTINGS,

    /** Read the log. */
    VIEW_LOG,

    /** Manage the server itself; held only by the owner, who is granted every permission. */
    MANAGE_SERVER
}
