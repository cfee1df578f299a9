/*
 * Lists the operations a panel can request on a player, each bound to the RankPermission it needs
 * and a dangerous flag. Requests carry the action as its ordinal and byId maps it back, so the
 * constant order is the wire format and inserting a constant mid-list shifts every later id.
 * isGameMode picks the four mode-setting actions; everyone() is false for six constants and true
 * for the other fourteen.
 */
package dev.torrato.hardcorecreative.net;

import dev.torrato.hardcorecreative.permission.RankPermission;

public enum PlayerAction {
    GRANT(RankPermission.MANAGE_PLAYERS, false),
    REVOKE(RankPermission.MANAGE_PLAYERS, true),
    SET_CREATIVE(RankPermission.MANAGE_PLAYERS, false),
    SET_SURVIVAL(RankPermission.MANAGE_PLAYERS, false),
    GIVE_EXTRA_SLOTS(RankPermission.MANAGE_PLAYERS, false),
    TAKE_EXTRA_SLOTS(RankPermission.MANAGE_PLAYERS, true),
    SET_RANK(RankPermission.MANAGE_RANKS, false),
    SET_ADVENTURE(RankPermission.MANAGE_PLAYERS, false),
    SET_SPECTATOR(RankPermission.MANAGE_PLAYERS, false),
    CLEAR_EXTRA_SLOTS(RankPermission.MANAGE_RANKS, true),
    FORGET(RankPermission.MANAGE_RANKS, true),
    // Handing a player world ownership needs the server permission.
    MAKE_OWNER(RankPermission.MANAGE_SERVER, true),
    OPEN_PANEL(RankPermission.MANAGE_PLAYERS, false),
    KILL(RankPermission.MANAGE_PLAYERS, true),
    REVIVE(RankPermission.MANAGE_PLAYERS, false),
    GIVE_ITEM(RankPermission.MANAGE_PLAYERS, false),
    CLEAR_INVENTORY(RankPermission.MANAGE_RANKS, true),
    GIVE_WINDOW(RankPermission.MANAGE_PLAYERS, false),
    EDIT_INVENTORY(RankPermission.MANAGE_RANKS, false),
    DROP_OWNER(RankPermission.MANAGE_SERVER, true);

    /**
     * Cached once because values() builds a new array on every call.
     */
    private static final PlayerAction[] VALUES = values();

    private final RankPermission required;
    private final boolean dangerous;

    PlayerAction(RankPermission required, boolean dangerous) {
        this.required = required;
        this.dangerous = dangerous;
    }

    public RankPermission required() {
        return required;
    }

    /** Whether this action is marked as dangerous. */
    public boolean dangerous() {
        return dangerous;
    }

    /** Whether this action moves a player to a new game mode. */
    public boolean isGameMode() {
        return this == SET_CREATIVE || this == SET_SURVIVAL
                || this == SET_ADVENTURE || this == SET_SPECTATOR;
    }

    public boolean everyone() {
        // False for SET_RANK, FORGET, MAKE_OWNER, DROP_OWNER, GIVE_WINDOW and EDIT_INVENTORY.
        return this != SET_RANK && this != FORGET && this != MAKE_OWNER
                && this != DROP_OWNER && this != GIVE_WINDOW && this != EDIT_INVENTORY;
    }

    public static PlayerAction byId(int id) {
        // There are 20 constants, so ids 0 to 19 resolve; 20 or -1 gives null, which callers must
        // handle.
        return id < 0 || id >= VALUES.length ? null : VALUES[id];
    }
}
