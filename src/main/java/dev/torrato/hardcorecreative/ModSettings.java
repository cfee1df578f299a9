/*
 * Holds the mod's management settings as an immutable record whose compact constructor normalizes
 * every field except the preset: nulls become defaults, the owner strings are trimmed and cut to
 * length, and the permission level is clamped. Each with method builds a fresh instance through
 * that same constructor, so copies are always normalized again. Toggles live in an EnumSet that
 * can be packed into a long bitmap through each Setting's bit and unpacked again. changedFrom
 * compares the toggles of two snapshots.
 */
package dev.torrato.hardcorecreative;

import dev.torrato.hardcorecreative.i18n.Language;
import dev.torrato.hardcorecreative.log.LogOptions;
import dev.torrato.hardcorecreative.permission.OwnerMode;
import dev.torrato.hardcorecreative.permission.Rank;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Immutable management settings. Mutators return copies.
 */
public record ModSettings(
        Set<Setting> enabled,
        Rank defaultRank,
        Rank lanGuestRank,
        Rank panelMinimumRank,
        OwnerMode ownerMode,
        String serverOwnerName,
        String serverOwnerUuid,
        int adminPermissionLevel,
        LogOptions log,
        Language language,
        // Nullable: no preset is named until one is applied.
        ConfigPreset preset
) {
    /** Lowest permission level accepted. */
    public static final int MIN_PERMISSION_LEVEL = 0;

    /** Highest permission level accepted. */
    public static final int MAX_PERMISSION_LEVEL = 4;

    public static final int MIN_LOG_LIMIT = 20;
    public static final int MAX_LOG_LIMIT = 500;
    public static final int DEFAULT_LOG_LIMIT = 120;

    /** The longest a Minecraft username can be, so anything longer is not a name. */
    public static final int MAX_OWNER_NAME_LENGTH = 16;

    /** The length of a hyphenated UUID. */
    public static final int MAX_OWNER_UUID_LENGTH = 36;

    /** Built-in defaults. */
    public static final ModSettings DEFAULTS = new ModSettings(
            defaultFlags(),
            Rank.MEMBER,
            Rank.MEMBER,
            Rank.MODERATOR,
            OwnerMode.AUTO,
            "",
            "",
            2,
            LogOptions.DEFAULTS,
            Language.ENGLISH,
            null
    );

    /** Replaces nulls with defaults, trims the owner fields and clamps the permission level. */
    public ModSettings {
        // Copies into a fresh EnumSet so later changes to the caller's set cannot reach this
        // record, and a null set becomes empty.
        EnumSet<Setting> copy = EnumSet.noneOf(Setting.class);
        if (enabled != null) {
            copy.addAll(enabled);
        }
        // Wrapping the copy keeps callers of enabled() from changing the toggles, which is why
        // with builds a new set instead.
        enabled = Collections.unmodifiableSet(copy);
        defaultRank = defaultRank == null ? Rank.MEMBER : defaultRank;
        lanGuestRank = lanGuestRank == null ? Rank.MEMBER : lanGuestRank;
        panelMinimumRank = panelMinimumRank == null ? Rank.MODERATOR : panelMinimumRank;
        ownerMode = ownerMode == null ? OwnerMode.AUTO : ownerMode;
        // For example, "  Steve  " becomes "Steve", a 20-character name keeps its first 16
        // characters, and null becomes "".
        serverOwnerName = trim(serverOwnerName, MAX_OWNER_NAME_LENGTH);
        serverOwnerUuid = trim(serverOwnerUuid, MAX_OWNER_UUID_LENGTH);
        // For example, 7 becomes 4 and -1 becomes 0, so any int is accepted here.
        adminPermissionLevel = Math.clamp(adminPermissionLevel, MIN_PERMISSION_LEVEL, MAX_PERMISSION_LEVEL);
        log = log == null ? LogOptions.DEFAULTS : log;
        language = language == null ? Language.ENGLISH : language;
    }

    /** The action log's ring size. */
    public int logLimit() {
        // The constructor replaces a null log with LogOptions.DEFAULTS, so log is never null here.
        return log.limit();
    }

    public boolean is(Setting setting) {
        return enabled.contains(setting);
    }

    /** Copy with a single toggle changed. */
    public ModSettings with(Setting setting, boolean enabledValue) {
        // Starts from an empty EnumSet because enabled is unmodifiable.
        EnumSet<Setting> updated = EnumSet.noneOf(Setting.class);
        updated.addAll(enabled);
        if (enabledValue) {
            updated.add(setting);
        } else {
            updated.remove(setting);
        }
        // Goes through the constructor, which copies and wraps the set again.
        return withFlags(updated);
    }

    private ModSettings withFlags(Set<Setting> updated) {
        return new ModSettings(
                updated,
                defaultRank,
                lanGuestRank,
                panelMinimumRank,
                ownerMode,
                serverOwnerName,
                serverOwnerUuid,
                adminPermissionLevel,
                log,
                language,
                preset
        );
    }

    /**
     * Passing null gets MEMBER back from the constructor, just as the other rank setters get their
     * own defaults.
     */
    public ModSettings withDefaultRank(Rank rank) {
        return new ModSettings(enabled, rank, lanGuestRank, panelMinimumRank, ownerMode, serverOwnerName,
                serverOwnerUuid, adminPermissionLevel, log, language, preset);
    }

    public ModSettings withLanGuestRank(Rank rank) {
        return new ModSettings(enabled, defaultRank, rank, panelMinimumRank, ownerMode, serverOwnerName,
                serverOwnerUuid, adminPermissionLevel, log, language, preset);
    }

    public ModSettings withPanelMinimumRank(Rank rank) {
        return new ModSettings(enabled, defaultRank, lanGuestRank, rank, ownerMode, serverOwnerName, serverOwnerUuid,
                adminPermissionLevel, log, language, preset);
    }

    public ModSettings withOwnerMode(OwnerMode mode) {
        return new ModSettings(enabled, defaultRank, lanGuestRank, panelMinimumRank, mode, serverOwnerName,
                serverOwnerUuid, adminPermissionLevel, log, language, preset);
    }

    /**
     * The name is trimmed and cut to 16 characters by the constructor, so the stored value can
     * differ from the argument.
     */
    public ModSettings withServerOwnerName(String name) {
        return new ModSettings(enabled, defaultRank, lanGuestRank, panelMinimumRank, ownerMode, name,
                serverOwnerUuid, adminPermissionLevel, log, language, preset);
    }

    public ModSettings withServerOwnerUuid(String uuid) {
        return new ModSettings(enabled, defaultRank, lanGuestRank, panelMinimumRank, ownerMode, serverOwnerName, uuid,
                adminPermissionLevel, log, language, preset);
    }

    public ModSettings withLog(LogOptions options) {
        return new ModSettings(enabled, defaultRank, lanGuestRank, panelMinimumRank, ownerMode, serverOwnerName,
                serverOwnerUuid, adminPermissionLevel, options, language, preset);
    }

    public ModSettings withLanguage(Language language) {
        return new ModSettings(enabled, defaultRank, lanGuestRank, panelMinimumRank, ownerMode, serverOwnerName,
                serverOwnerUuid, adminPermissionLevel, log, language, preset);
    }

    /**
     * Unlike the other fields, preset is stored exactly as given, null included.
     */
    public ModSettings withPreset(ConfigPreset preset) {
        return new ModSettings(enabled, defaultRank, lanGuestRank, panelMinimumRank, ownerMode, serverOwnerName,
                serverOwnerUuid, adminPermissionLevel, log, language, preset);
    }

    /**
     * Builds the new limit through LogOptions.withLimit and wraps the result with withLog.
     */
    public ModSettings withLogLimit(int limit) {
        return withLog(log.withLimit(limit));
    }

    /** Whether a server owner name or UUID is configured. */
    public boolean hasConfiguredServerOwner() {
        // Both owner fields are non-null after the constructor, so isBlank needs no null check.
        return !serverOwnerName.isBlank() || !serverOwnerUuid.isBlank();
    }

    /** Bit-packed copy of the enabled set. */
    public long flagBits() {
        return bitsOf(enabled);
    }

    /** Toggles that differ from another snapshot. */
    public Set<Setting> changedFrom(ModSettings other) {
        // Walks every Setting instead of either set, so a toggle that is on in only one snapshot
        // is caught either way.
        EnumSet<Setting> changed = EnumSet.noneOf(Setting.class);
        for (Setting setting : Setting.all()) {
            if (is(setting) != other.is(setting)) {
                changed.add(setting);
            }
        }
        return changed;
    }

    /** Converts a set of toggles to their bitmap. */
    public static long bitsOf(Set<Setting> settings) {
        // ORs each setting's bit; for example, settings with bits 1 and 4 give 5.
        long bits = 0L;
        for (Setting setting : settings) {
            bits |= setting.bit();
        }
        return bits;
    }

    /** Restores the toggle set from bitmap. */
    public static Set<Setting> flagsFromBits(long bits) {
        EnumSet<Setting> set = EnumSet.noneOf(Setting.class);
        for (Setting setting : Setting.all()) {
            // The inverse of bitsOf: with bits 1 and 4 defined, 5 restores both settings, and any
            // bit that no Setting owns is dropped.
            if ((bits & setting.bit()) != 0L) {
                set.add(setting);
            }
        }
        return set;
    }

    /**
     * Runs while the class initializes, because DEFAULTS calls it, and collects each Setting whose
     * defaultValue is true.
     */
    private static Set<Setting> defaultFlags() {
        EnumSet<Setting> set = EnumSet.noneOf(Setting.class);
        for (Setting setting : Setting.all()) {
            if (setting.defaultValue()) {
                set.add(setting);
            }
        }
        return set;
    }

    private static String trim(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        // Trims before cutting, so leading spaces never use up the length limit.
        String trimmed = value.trim();
        return trimmed.length() <= maxLength ? trimmed : trimmed.substring(0, maxLength);
    }
}
