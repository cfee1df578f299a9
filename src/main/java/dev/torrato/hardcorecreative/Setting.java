package dev.torrato.hardcorecreative;

import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.permission.RankPermission;

import java.util.Locale;

/**
 * The optional behaviours of the mod, one bit each in a packed {@code long}.
 * Declaration order is the bit order.
 */
public enum Setting {

    /** The master switch. */
    ALLOW_CREATIVE_ACCESS("allowCreativeAccess", true, Category.ACCESS, Weight.CRITICAL, true, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** The host of a singleplayer world is authorized automatically. */
    AUTO_AUTHORIZE_HOST("autoAuthorizeSingleplayerOwner", true, Category.ACCESS, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.HIDDEN),

    /** On login, restore creative mode. */
    AUTO_RESTORE_CREATIVE("autoRestoreCreativeOnLogin", true, Category.ACCESS, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** On login, put players into survival. */
    SURVIVAL_ON_LOGIN("survivalOnLogin", false, Category.ACCESS, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** On revoke, force players out of creative into survival. */
    FORCE_SURVIVAL_ON_REVOKE("forceSurvivalOnRevoke", true, Category.ACCESS, Weight.NORMAL, false, Detail.HIDDEN, Detail.FULL, Detail.FULL),

    /** Authorized players get extra slots automatically. */
    AUTO_GRANT_EXTRA_SLOTS("autoGrantExtraSlotsToAuthorized", false, Category.ACCESS, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Grant access to a player on their first join. */
    GRANT_ON_FIRST_JOIN("grantAccessOnFirstJoin", false, Category.ACCESS, Weight.CRITICAL, true, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Deny new use of creative whenever the owner isn't connected. */
    REQUIRE_OWNER_ONLINE("requireOwnerOnline", false, Category.ACCESS, Weight.IMPORTANT, true, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Allow creative only in hardcore worlds. */
    HARDCORE_WORLDS_ONLY("hardcoreWorldsOnly", false, Category.ACCESS, Weight.IMPORTANT, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Allow adventure and spectator modes as well. */
    ALLOW_OTHER_MODES("allowAdventureAndSpectator", true, Category.ACCESS, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** A player on the {@code vip} rank can use creative without being authorized per-person. */
    VIP_CAN_USE_CREATIVE("vipCanUseCreative", true, Category.RANKS, Weight.IMPORTANT, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** VIPs get extra slots. */
    EXTRA_SLOTS_FOR_VIP("extraSlotsForVip", true, Category.RANKS, Weight.NORMAL, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** VIPs can open the panel. */
    VIP_CAN_OPEN_PANEL("vipCanOpenPanel", false, Category.RANKS, Weight.IMPORTANT, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Moderators can grant/revoke individual authorizations. */
    MODERATOR_CAN_GRANT("moderatorCanGrant", true, Category.RANKS, Weight.IMPORTANT, true, Detail.HIDDEN, Detail.HIDDEN, Detail.FULL),

    /** Moderators can change another player's mode. */
    MODERATOR_CAN_SET_MODE("moderatorCanChangeGameMode", true, Category.RANKS, Weight.IMPORTANT, true, Detail.HIDDEN, Detail.HIDDEN, Detail.FULL),

    /** Admins can change server settings. */
    ADMIN_CAN_EDIT_SETTINGS("adminCanEditSettings", false, Category.RANKS, Weight.CRITICAL, true, Detail.HIDDEN, Detail.HIDDEN, Detail.FULL),

    /** Admins can transfer ownership to someone else. */
    ADMIN_CAN_TRANSFER_OWNER("adminCanTransferOwnership", false, Category.RANKS, Weight.CRITICAL, true, Detail.HIDDEN, Detail.HIDDEN, Detail.FULL),

    /** A player who is a Minecraft operator counts as an admin. */
    OPS_ARE_ADMINS("operatorsAreAdmins", true, Category.RANKS, Weight.IMPORTANT, true, Detail.HIDDEN, Detail.HIDDEN, Detail.FULL),

    /** Announce whenever someone's mod rank changes. */
    ANNOUNCE_RANK_CHANGES("announceRankChanges", true, Category.RANKS, Weight.NORMAL, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    // ---------- panel ----------
    /** Open the panel for the owner when they join. */
    AUTO_OPEN_PANEL_FOR_OWNER("autoOpenPanelForOwner", false, Category.PANEL, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Send vanilla clients a chest screen in place of the panel. */
    CHEST_PANEL_FOR_VANILLA("chestPanelForVanillaClients", true, Category.PANEL, Weight.IMPORTANT, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Always use the chest screen instead of the native panel. */
    PANEL_ALWAYS_CHEST("panelAlwaysChest", false, Category.PANEL, Weight.NORMAL, false, Detail.HIDDEN, Detail.HIDDEN, Detail.FULL),

    /** Whether the open-panel key is allowed at all. */
    PANEL_KEYBIND_ALLOWED("panelKeybindAllowed", true, Category.PANEL, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Whether the extra slots show the "open control panel" button. */
    PANEL_IN_EXTRA_SLOTS("panelButtonInExtraSlots", true, Category.PANEL, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Ask for confirmation before dangerous panel actions. */
    CONFIRM_DANGEROUS("confirmDangerousActions", true, Category.PANEL, Weight.IMPORTANT, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Offline players appear in the authorized list. */
    SHOW_OFFLINE_PLAYERS("showOfflinePlayers", true, Category.PANEL, Weight.NORMAL, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Show the tutorial on first join. */
    SHOW_TUTORIAL("showTutorialOnFirstJoin", true, Category.PANEL, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    // ---------- servers ----------
    /** Announce when the host opens their singleplayer world to LAN. */
    ANNOUNCE_LAN_PUBLISH("announceLanPublish", true, Category.SERVER, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.HIDDEN),

    /** Tell the whole server when anyone switches into or out of creative. */
    BROADCAST_CREATIVE_SWITCH("broadcastCreativeSwitch", false, Category.SERVER, Weight.NORMAL, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Tell the owner when someone else joins their server. */
    NOTIFY_OWNER_ON_JOIN("notifyOwnerOnJoin", false, Category.SERVER, Weight.NORMAL, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Tell the owner when someone else enters creative mode. */
    NOTIFY_OWNER_ON_CREATIVE("notifyOwnerOnCreative", true, Category.SERVER, Weight.NORMAL, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Keep the owner's seat from being taken over. */
    LOCK_OWNER_SEAT("lockOwnerSeat", false, Category.SERVER, Weight.CRITICAL, true, Detail.HIDDEN, Detail.HIDDEN, Detail.FULL),

    /** Share the config between instances. */
    SHARE_CONFIG("shareConfigBetweenInstances", true, Category.SERVER, Weight.IMPORTANT, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Whether non-operators have access by default. */
    DEFAULT_NON_OP_ACCESS("defaultNonOpAccess", false, Category.SERVER, Weight.NORMAL, true, Detail.HIDDEN, Detail.HIDDEN, Detail.FULL),

    // ---------- logging ----------
    /** Log significant actions (rank changes, power transfers, panel actions). */
    LOG_ACTIONS("logActions", true, Category.LOG, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Echo logged actions live. */
    LOG_LIVE("logLive", true, Category.LOG, Weight.NORMAL, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Log joins and leaves. */
    LOG_JOINS("logJoins", false, Category.LOG, Weight.NORMAL, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Log changes to server settings themselves. */
    LOG_SETTINGS_CHANGES("logSettingsChanges", true, Category.LOG, Weight.IMPORTANT, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Also write the log to a file. */
    LOG_TO_FILE("logToFile", false, Category.LOG, Weight.NORMAL, false, Detail.HIDDEN, Detail.HIDDEN, Detail.FULL),

    /** Verbose diagnostic logging. */
    VERBOSE_LOGGING("verboseLogging", false, Category.LOG, Weight.NORMAL, false, Detail.HIDDEN, Detail.HIDDEN, Detail.FULL),

    /** Write the logged events to disk. */
    LOG_TO_DISK("logToDisk", true, Category.LOG, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Log panel interactions. */
    LOG_PANEL_ACTIONS("logPanelActions", true, Category.LOG, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Log admin commands. */
    LOG_COMMANDS("logCommands", false, Category.LOG, Weight.NORMAL, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Switch profile automatically when the context changes. */
    AUTO_SWITCH_PROFILE("autoSwitchProfileOnContextChange", true, Category.SERVER, Weight.IMPORTANT, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Announce when the context changes. */
    ANNOUNCE_CONTEXT_CHANGE("announceContextChange", true, Category.SERVER, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.HIDDEN),

    /** Show a dashboard to LAN guests. */
    LAN_GUEST_DASHBOARD("lanGuestDashboard", true, Category.SERVER, Weight.IMPORTANT, false, Detail.HIDDEN, Detail.SIMPLE, Detail.FULL),

    /** Show the tutorial in its own window. */
    TUTORIAL_WINDOW("tutorialWindow", true, Category.PANEL, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /** Record world entry and creation. */
    LOG_WORLD_EVENTS("logWorldEvents", true, Category.LOG, Weight.NORMAL, false, Detail.SIMPLE, Detail.SIMPLE, Detail.FULL),

    /**
     * Bit positions come from ordinals, so a new setting goes just before this semicolon;
     * inserting or reordering earlier ones shifts every later bit and misreads values already
     * packed in a stored long.
     */
    ;

    /** At most this many settings fit in the packed {@code long}. */
    public static final int MAX_SETTINGS = 64;

    /**
     * The key names the setting for byKey and builds every translation key, so renaming it changes
     * both lookups.
     */
    private final String key;
    private final boolean defaultValue;
    private final Category category;
    private final Weight weight;
    /** Whether changing this needs {@code MANAGE_SERVER} rather than {@code MANAGE_SETTINGS}. */
    private final boolean ownerOnly;
    /** Indexed by {@link ConfigPreset} ordinal. */
    private final Detail[] detail;
    private final String labelKey;
    private final String simpleKey;

    /**
     * The three Detail arguments are stored in this order and read back by ConfigPreset ordinal,
     * so the presets must be declared as solo, lan, server for each column to land on the right
     * one.
     */
    Setting(String key, boolean defaultValue, Category category, Weight weight, boolean ownerOnly,
            Detail solo, Detail lan, Detail server) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.category = category;
        this.weight = weight;
        this.ownerOnly = ownerOnly;
        // The array holds one entry per preset; a preset whose ordinal is 3 or more would throw
        // ArrayIndexOutOfBoundsException in detailFor.
        this.detail = new Detail[] { solo, lan, server };
        // For a key of "logActions" this gives "setting.logActions", with
        // "setting.logActions.simple" and "setting.logActions.desc" built from it.
        this.labelKey = "setting." + key;
        this.simpleKey = this.labelKey + ".simple";
    }

    public String key() { return this.key; }
    public boolean defaultValue() { return this.defaultValue; }

    public Category category() { return this.category; }
    public Weight weight() { return this.weight; }

    public boolean ownerOnly() { return this.ownerOnly; }

    /** The permission needed to change this setting. */
    public RankPermission required() {
        // Only two permissions are possible: MANAGE_SERVER when ownerOnly is set, MANAGE_SETTINGS
        // for everything else.
        return this.ownerOnly ? RankPermission.MANAGE_SERVER : RankPermission.MANAGE_SETTINGS;
    }

    /** How this setting is shown under {@code preset}; {@link Detail#FULL} when there is no preset. */
    public Detail detailFor(ConfigPreset preset) {
        // A null preset means no preset is chosen, and every setting is then shown in full rather
        // than hidden.
        return preset == null ? Detail.FULL : this.detail[preset.ordinal()];
    }

    /** Whether this setting is shown under {@code preset} at all. */
    public boolean relevantTo(ConfigPreset preset) {
        return this.detailFor(preset) != Detail.HIDDEN;
    }

    /** The key of the full label. */
    public String labelKey() { return this.labelKey; }

    /** The key of the simpler label. */
    public String simpleLabelKey() { return this.simpleKey; }

    public String descriptionKey() { return this.labelKey + ".desc"; }

    /**
     * The label of this setting in {@code lang}: the simpler one where the preset
     * shows it simply and one exists, otherwise the full one.
     */
    public String labelIn(Lang lang, ConfigPreset preset) {
        // The simple label is a preference, not a requirement: a missing ".simple" entry falls
        // back to the full label, and HIDDEN or FULL always use the full one.
        if (this.detailFor(preset) == Detail.SIMPLE) {
            String entry = lang.rawOrNull(this.simpleKey);
            if (entry != null) return entry;
        }
        return lang.raw(this.labelKey);
    }

    /** The label under the English table. */
    public String label() { return Lang.english().raw(this.labelKey); }

    public String description() { return Lang.english().raw(this.descriptionKey()); }

    /** This setting's bit in the packed {@code long}. */
    public long bit() { return 1L << this.ordinal(); }

    /** All settings, in bit order. */
    public static Setting[] all() {
        // The cached array itself is returned, not a copy, so a caller that writes into it changes
        // what byKey and later callers see.
        return VALUES;
    }

    /**
     * A linear scan over at most 64 entries; it compares exactly, with case counting, and returns
     * null for an unknown or null key rather than throwing.
     */
    public static Setting byKey(String key) {
        for (Setting setting : VALUES) {
            if (setting.key.equals(key)) return setting;
        }
        return null;
    }

    /**
     * Cached once, because values() makes a new array on every call. It must sit above the static
     * block, which reads it during class initialisation.
     */
    private static final Setting[] VALUES = values();

    static {
        if (VALUES.length > MAX_SETTINGS) {
            throw new IllegalStateException("Settings are packed into one long; " + VALUES.length + " will not fit.");
        }
    }

    public enum Category {
        ACCESS, RANKS, PANEL, SERVER, LOG;

        /**
         * Locale.ROOT keeps the lower-casing the same on every system, so ACCESS always becomes
         * "group.access" and never a locale-specific form.
         */
        private final String labelKey = "group." + this.name().toLowerCase(Locale.ROOT);

        /** The heading and description of the group, as keys. */
        public String labelKey() { return this.labelKey; }
        public String descriptionKey() { return this.labelKey + ".desc"; }

        /** The English reading of the same entries. */
        public String label() { return Lang.english().raw(this.labelKey); }
        public String description() { return Lang.english().raw(this.descriptionKey()); }
    }

    public enum Detail {
        /** Not shown under this preset. */
        HIDDEN,
        /** Shown in simpler words. */
        SIMPLE,
        /** Shown in full. */
        FULL
    }

    /** How much care changing a setting asks for. */
    public enum Weight {
        NORMAL(false),
        IMPORTANT(true),
        CRITICAL(true);

        private final boolean warns;
        /**
         * As with Category, Locale.ROOT fixes the key, for example "weight.critical", whatever the
         * default locale is.
         */
        private final String captionKey = "weight." + this.name().toLowerCase(Locale.ROOT);

        Weight(boolean warns) { this.warns = warns; }

        /** Whether this weight carries a warning. */
        public boolean warns() { return this.warns; }

        public String captionKey() { return this.captionKey; }

        /** The English caption, empty when this weight does not warn. */
        public String caption() { return this.warns ? Lang.english().raw(this.captionKey) : ""; }
    }
}
