/*
 * Keeps the mod's configuration as a properties-style text file and as the in-memory ModSettings
 * snapshot that the game reads. load() reads the file, restoring it through ConfigStore or writing
 * defaults when it is missing. It turns the key=value lines into settings and keeps any keys it
 * does not recognise in the foreign field. apply(), replaceWith() and load() all save through
 * write(), which renders the whole file into a temporary sibling, has ConfigStore keep a sidecar
 * of the old file, then moves the new file into place. Getters read the volatile snapshot without
 * locking, while every method that loads or writes the live file is synchronized.
 */
package dev.torrato.hardcorecreative;

import dev.torrato.hardcorecreative.i18n.Language;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.log.LogOptions;
import dev.torrato.hardcorecreative.log.LogPolicy;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.permission.OwnerMode;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.util.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.server.MinecraftServer;

public final class ModConfig {
    /**
     * Only used to name the temporary file beside the live one; the live path itself comes from
     * ConfigStore.file().
     */
    private static final String FILE_NAME = "hardcorecreative.properties";

    /**
     * Keys for the options that are not plain on/off switches; switches take their keys from
     * Setting. Every key render writes must also be listed in knownKeys, or load would treat it as
     * foreign and the file would end up with it twice.
     */
    private static final String DEFAULT_RANK = "defaultRank";
    private static final String LAN_GUEST_RANK = "lanGuestRank";
    private static final String PANEL_MINIMUM_RANK = "panelMinimumRank";
    private static final String OWNER_MODE = "ownerMode";
    private static final String SERVER_OWNER_NAME = "serverOwnerName";
    private static final String SERVER_OWNER_UUID = "serverOwnerUuid";
    private static final String ADMIN_PERMISSION_LEVEL = "adminPermissionLevel";

    private static final String LOG_LIMIT = "logLimit";
    private static final String LOG_POLICY = "logPolicy";
    private static final String LOG_FLUSH_SECONDS = "logFlushSeconds";
    private static final String LOG_FLUSH_EVENTS = "logFlushEvents";
    private static final String LOG_SKIP_KINDS = "logSkipKinds";
    private static final String LANGUAGE = "language";
    private static final String PRESET = "preset";
    // Older name of the creative access option, still read when the current key is absent.
    private static final String LEGACY_ALLOW_CREATIVE_ACCESS = "allowCreativeInHardcore";

    /**
     * Replaced whole rather than changed in place, so a reader calling current() sees either the
     * old or the new settings. Holds the defaults until load() first runs.
     */
    private static volatile ModSettings settings = ModSettings.DEFAULTS;
    // Options this build does not know about are carried through untouched and written back on save.
    private static volatile Map<String, String> foreign = new TreeMap<>();

    private ModConfig() {
    }

    /**
     * Must run before the getters mean anything. A failure to read or create the file is rethrown
     * unchecked, leaving the previous settings active.
     */
    public static synchronized void load() {
        Path path = ConfigStore.file();
        try {
            Files.createDirectories(path.getParent());
            if (!Files.exists(path)) {
                // Gives ConfigStore a chance to bring a missing file back before defaults are
                // written over the gap.
                ConfigStore.restore(path);
            }
            if (!Files.exists(path)) {
                settings = ModSettings.DEFAULTS;
                // Cleared so unknown keys from a previously loaded file are not copied into the
                // fresh default file.
                foreign = new TreeMap<>();
                write(path, settings);
                return;
            }
            Map<String, String> entries = readEntries(path);

            settings = toSettings(entries);
            // Assigned before the rewrite below, because render() copies the foreign field into
            // the file it writes.
            foreign = foreignEntries(entries);

            // Rewrite a file that lacks any known key, so options added since it was saved appear in it.
            if (!entries.keySet().containsAll(knownKeys())) {
                write(path, settings);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read " + path, exception);
        }
    }

    /**
     * The server argument is not used; this is a plain load().
     */
    public static void reload(MinecraftServer server) {
        load();
    }

    /** Persist a full settings update and make it the active configuration. */
    public static synchronized boolean apply(ModSettings updated) {
        Path path = ConfigStore.file();

        try {
            Files.createDirectories(path.getParent());
            write(path, updated);
        } catch (IOException exception) {
            LogUtils.logger().error("Could not write {}", path, exception);
            return false;
        }

        settings = updated;
        // These run after the new settings are active, so any call they make to current() already
        // sees the update.
        ServerContext.capture();
        WorldSetup.follow(ModNetworking.server(), updated);
        return true;
    }

    /**
     * Copy {@code source} over the live file and load it. Returns the reason the copy failed, or
     * null when it succeeded.
     */
    public static synchronized String replaceWith(Path source) {
        Path path = ConfigStore.file();
        // Called before the copy, so whatever it keeps reflects the live file as it was before
        // replacement. Undo swaps the sidecar itself in, which keeping it first would overwrite.
        if (!source.equals(ConfigStore.sidecar())) {
            ConfigStore.keepSidecar(path);
        }

        // A non-null result means the copy failed; the live file and the active settings are then
        // left as they were.
        String failure = ConfigStore.copyTo(source, path);

        if (failure != null) {
            return failure;
        }
        // The copied file may change the sharing choice, and with it the file load() reads.
        ConfigStore.alignInstanceFile(path, ConfigStore.sharingAllowed(path));

        load();
        return null;
    }

    /**
     * The same snapshot the convenience getters below read from.
     */
    public static ModSettings current() {
        return settings;
    }

    public static boolean is(Setting setting) {
        return settings.is(setting);
    }

    /**
     * Each of these shortcuts reads one value from the snapshot held at the moment of the call.
     */
    public static boolean allowCreativeAccess() {
        return settings.is(Setting.ALLOW_CREATIVE_ACCESS);
    }

    public static boolean autoAuthorizeSingleplayerOwner() {
        return settings.is(Setting.AUTO_AUTHORIZE_HOST);
    }

    public static boolean autoRestoreCreativeOnLogin() {
        return settings.is(Setting.AUTO_RESTORE_CREATIVE);
    }

    public static boolean forceSurvivalOnRevoke() {
        return settings.is(Setting.FORCE_SURVIVAL_ON_REVOKE);
    }

    public static boolean verboseLogging() {
        return settings.is(Setting.VERBOSE_LOGGING);
    }

    public static Rank defaultRank() {
        return settings.defaultRank();
    }

    public static Rank lanGuestRank() {
        return settings.lanGuestRank();
    }

    public static Rank panelMinimumRank() {
        return settings.panelMinimumRank();
    }

    public static OwnerMode ownerMode() {
        return settings.ownerMode();
    }

    public static int adminPermissionLevel() {
        return settings.adminPermissionLevel();
    }

    /**
     * Built fresh on each call from Setting.all() plus the fixed keys above. load uses it to
     * decide whether to rewrite the file, and foreignEntries uses it to decide what counts as
     * unknown. The legacy key is deliberately absent.
     */
    private static List<String> knownKeys() {
        List<String> keys = new ArrayList<>();

        for (Setting setting : Setting.all()) {
            keys.add(setting.key());
        }

        keys.add(DEFAULT_RANK);
        keys.add(LAN_GUEST_RANK);
        keys.add(PANEL_MINIMUM_RANK);
        keys.add(OWNER_MODE);
        keys.add(SERVER_OWNER_NAME);
        keys.add(SERVER_OWNER_UUID);
        keys.add(ADMIN_PERMISSION_LEVEL);
        keys.add(LOG_LIMIT);
        keys.add(LOG_POLICY);
        keys.add(LOG_FLUSH_SECONDS);
        keys.add(LOG_FLUSH_EVENTS);
        keys.add(LOG_SKIP_KINDS);
        keys.add(LANGUAGE);
        keys.add(PRESET);

        return keys;
    }

    /**
     * Lines are trimmed, and blank lines and lines starting with # are skipped. Each remaining
     * line is split at its first '=', so "a=b=c" gives key "a" and value "b=c". A line with no '='
     * or starting with '=' is dropped. When a key repeats, the last line wins. No escapes or
     * continuation lines are handled.
     */
    private static Map<String, String> readEntries(Path path) throws IOException {
        Map<String, String> entries = new HashMap<>();

        for (String rawLine : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            String line = rawLine.trim();

            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }

            int separator = line.indexOf('=');

            if (separator > 0) {
                entries.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
            }
        }

        // Files that only have the older creative access key keep its answer under the current key.
        String allowKey = Setting.ALLOW_CREATIVE_ACCESS.key();

        // Only fills the gap; when both keys are present the current key's value is kept.
        if (!entries.containsKey(allowKey) && entries.containsKey(LEGACY_ALLOW_CREATIVE_ACCESS)) {
            entries.put(allowKey, entries.get(LEGACY_ALLOW_CREATIVE_ACCESS));
        }

        return entries;
    }

    /**
     * Every field falls back to its own default on its own, so one bad value never resets the
     * rest. Arguments must stay in the order of the ModSettings constructor. The owner name and
     * UUID are passed through as written, without checking.
     */
    private static ModSettings toSettings(Map<String, String> entries) {
        ModSettings defaults = ModSettings.DEFAULTS;
        Set<Setting> enabled = EnumSet.noneOf(Setting.class);

        for (Setting setting : Setting.all()) {
            // Each switch starts from its own default, so a switch missing from the file keeps
            // that default instead of turning off.
            if (readBoolean(entries, setting.key(), setting.defaultValue())) {
                enabled.add(setting);
            }
        }

        return new ModSettings(
                enabled,
                readRank(entries, DEFAULT_RANK, defaults.defaultRank()),
                readRank(entries, LAN_GUEST_RANK, defaults.lanGuestRank()),
                readRank(entries, PANEL_MINIMUM_RANK, defaults.panelMinimumRank()),
                readOwnerMode(entries, defaults.ownerMode()),
                entries.getOrDefault(SERVER_OWNER_NAME, defaults.serverOwnerName()),
                entries.getOrDefault(SERVER_OWNER_UUID, defaults.serverOwnerUuid()),
                readInt(entries, ADMIN_PERMISSION_LEVEL, defaults.adminPermissionLevel()),
                readLogOptions(entries, defaults.log()),
                readLanguage(entries, defaults.language()),
                readPreset(entries)
        );
    }

    /** Which language this mod's own screens are drawn in. */
    private static Language readLanguage(Map<String, String> entries, Language fallback) {
        String value = entries.get(LANGUAGE);

        if (value == null || value.isBlank()) {
            return fallback;
        }

        for (Language language : Language.all()) {
            if (language.key().equalsIgnoreCase(value.trim())) {
                return language;
            }
        }

        LogUtils.logger().warn("{} is not a language; {} stays {}.", value, LANGUAGE, fallback.key());
        return fallback;
    }

    /** The preset this world was set up as, or null while none has been chosen. */
    private static ConfigPreset readPreset(Map<String, String> entries) {
        String value = entries.get(PRESET);

        if (value == null || value.isBlank()) {
            return null;
        }

        ConfigPreset preset = ConfigPreset.byName(value);

        if (preset == null) {
            LogUtils.logger().warn("{} is not a preset; {} is left unanswered.", value, PRESET);
        }

        return preset;
    }

    /**
     * Skipped kinds fall back only when the key is absent. A present but empty value is handed to
     * skippedFromNames like any other.
     */
    private static LogOptions readLogOptions(Map<String, String> entries, LogOptions fallback) {
        String skipped = entries.get(LOG_SKIP_KINDS);

        return new LogOptions(
                readPolicy(entries, fallback.policy()),
                readInt(entries, LOG_LIMIT, fallback.limit()),
                readInt(entries, LOG_FLUSH_SECONDS, fallback.flushSeconds()),
                readInt(entries, LOG_FLUSH_EVENTS, fallback.flushEvents()),
                skipped == null ? fallback.skipped() : LogOptions.skippedFromNames(skipped)
        );
    }

    /**
     * A blank value falls back quietly, while an unmatched value falls back with a warning naming
     * the key and the value kept.
     */
    private static LogPolicy readPolicy(Map<String, String> entries, LogPolicy fallback) {
        String value = entries.get(LOG_POLICY);

        if (value == null || value.isBlank()) {
            return fallback;
        }

        LogPolicy parsed = LogPolicy.byName(value);

        if (parsed == null) {
            LogUtils.logger().warn("{} is not a log policy; {} stays {}.", value, LOG_POLICY, fallback.key());
            return fallback;
        }

        return parsed;
    }

    /**
     * Follows the same pattern as readPolicy. The warning shows the fallback by its enum name,
     * which is also the form render writes back.
     */
    private static OwnerMode readOwnerMode(Map<String, String> entries, OwnerMode fallback) {
        String value = entries.get(OWNER_MODE);

        if (value == null || value.isBlank()) {
            return fallback;
        }

        OwnerMode parsed = OwnerMode.byName(value);

        if (parsed == null) {
            LogUtils.logger().warn("{} is not an owner mode; {} stays {}.", value, OWNER_MODE, fallback.name());
            return fallback;
        }

        return parsed;
    }

    /**
     * Accepts four spellings each way, in any case. Anything else, such as "enabled", gives the
     * default rather than false, so a typo never silently turns a switch off.
     */
    private static boolean readBoolean(Map<String, String> entries, String key, boolean fallback) {
        String value = entries.get(key);

        if (value == null) {
            return fallback;
        }

        return switch (value.toLowerCase()) {
            case "true", "yes", "1", "on" -> true;
            case "false", "no", "0", "off" -> false;
            default -> fallback;
        };
    }

    /**
     * Values arrive already trimmed. "5.0" or a number beyond int range such as "99999999999"
     * throws NumberFormatException and gives the fallback. No range is applied here.
     */
    private static int readInt(Map<String, String> entries, String key, int fallback) {
        String value = entries.get(key);

        if (value == null) {
            return fallback;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * An unknown name logs a warning and keeps the fallback. Blank values keep it quietly.
     */
    private static Rank readRank(Map<String, String> entries, String key, Rank fallback) {
        String value = entries.get(key);

        if (value == null || value.isBlank()) {
            return fallback;
        }

        Rank parsed = Rank.byName(value);

        if (parsed == null) {
            LogUtils.logger().warn("{} is not a rank; {} stays {}.", value, key, fallback.name());
            return fallback;
        }

        // OWNER is never accepted from the file; the fallback is kept instead.
        return parsed == Rank.OWNER ? fallback : parsed;
    }

    /**
     * The temporary file sits in the same directory, so the move replaces the live file in one
     * step. keepSidecar must run before the move so it still sees the old contents. The instance
     * file is aligned last, using the sharing choice in the values just written.
     */
    private static void write(Path path, ModSettings values) throws IOException {
        Path temporary = path.resolveSibling(FILE_NAME + ".tmp");
        Files.write(temporary, render(values), StandardCharsets.UTF_8);
        ConfigStore.keepSidecar(path);
        Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
        ConfigStore.alignInstanceFile(path, values.is(Setting.SHARE_CONFIG));
    }

    /** Read a file into settings without making them the active configuration. */
    public static ModSettings parse(Path path) throws IOException {
        return toSettings(readEntries(path));
    }

    /** Write {@code values} to another file. The live file is untouched. */
    public static boolean writeCopy(Path path, ModSettings values) {
        try {
            Files.createDirectories(path.getParent());
            Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            Files.write(temporary, render(values), StandardCharsets.UTF_8);
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException exception) {
            LogUtils.logger().warn("Could not write {}", path, exception);
            return false;
        }
    }

    /**
     * Sections come out in a fixed order: owner, the switches grouped by Setting.Category, ranks,
     * log, language, setup, legacy, and last any foreign keys. Switches are written as true or
     * false, which readBoolean reads back.
     */
    private static List<String> render(ModSettings values) {
        List<String> lines = new ArrayList<>();

        lines.add("# Hardcore Creative");
        lines.add("# Shared by every world, every installation and every Minecraft version on this");
        lines.add("# account. Who is authorized, who holds which rank, and who was last left in");
        lines.add("# creative is saved per world instead, next to this file.");
        lines.add("#");
        lines.add("# Anyone with the Manage settings permission can edit this in game with");
        lines.add("# /hccreative config, or from the mod list.");

        writeOwnerSection(lines, values);

        for (Setting.Category category : Setting.Category.values()) {
            // A category heading is written only before its first setting, so a category with no
            // settings leaves no trace.
            boolean wroteHeading = false;

            for (Setting setting : Setting.all()) {
                if (setting.category() != category) {
                    continue;
                }

                if (!wroteHeading) {
                    heading(lines, category.label());
                    wrap(category.description(), lines);
                    wroteHeading = true;
                }

                lines.add("");
                wrap(setting.label() + ". " + setting.description(), lines);

                if (setting.weight().warns()) {
                    wrap("WARNING: " + setting.weight().caption(), lines);
                }

                lines.add(setting.key() + "=" + values.is(setting));
            }
        }

        heading(lines, "Ranks");
        lines.add("");
        lines.add("# Rank given to a player the first time they are seen. One of: MEMBER, VIP, MODERATOR, ADMIN.");
        lines.add(DEFAULT_RANK + "=" + values.defaultRank().name());
        lines.add("");
        lines.add("# Same, but for a world opened to LAN. Handy when the people who join over LAN are");
        lines.add("# friends who should get more than a stranger on a public server would.");
        lines.add(LAN_GUEST_RANK + "=" + values.lanGuestRank().name());
        lines.add("");
        lines.add("# Lowest rank that may open the management panel at all.");
        lines.add(PANEL_MINIMUM_RANK + "=" + values.panelMinimumRank().name());

        heading(lines, "Log");
        lines.add("");
        lines.add("# How many actions the in-game log keeps. Held in memory only, so this is a");
        lines.add("# ceiling on what /hccreative log can show, not on disk use. 20 to 500.");
        lines.add(LOG_LIMIT + "=" + values.log().limit());
        lines.add("");
        lines.add("# When the log file is written, if " + Setting.LOG_TO_DISK.key() + " is on. One of:");

        for (LogPolicy policy : LogPolicy.values()) {
            wrap("  " + policy.key() + " - " + policy.description(), lines);
        }

        lines.add(LOG_POLICY + "=" + values.log().policy().key());
        lines.add("");
        wrap("The two numbers those policies use. Seconds between writes for "
                + LogPolicy.TIME.key() + " (5 to 3600), and how many actions pile up before a write for "
                + LogPolicy.EVENT.key() + " (1 to 500).", lines);
        lines.add(LOG_FLUSH_SECONDS + "=" + values.log().flushSeconds());
        lines.add(LOG_FLUSH_EVENTS + "=" + values.log().flushEvents());
        lines.add("");
        wrap("Kinds of entry that are not written to the file, separated by commas. Everything is"
                + " written when this is empty, and everything stays readable in game either way:"
                + " this decides what is worth keeping for ever, not what anybody may see. One or"
                + " more of:", lines);

        StringBuilder kinds = new StringBuilder("#  ");

        for (LogEntry.Kind kind : LogEntry.Kind.values()) {
            // Checked before appending, so a line breaks once it passes 60 characters and may
            // overrun by one verb.
            if (kinds.length() > 60) {
                lines.add(kinds.toString());
                kinds = new StringBuilder("#  ");
            }

            kinds.append(' ').append(kind.verb());
        }

        lines.add(kinds.toString());
        lines.add(LOG_SKIP_KINDS + "=" + values.log().skippedNames());

        heading(lines, "Language");
        lines.add("");
        wrap("What language this mod's own screens are written in: the dashboard, the chest panel"
                + " and the enchanting chest. Chat, commands and the log stay English wherever they"
                + " are read from. One of:", lines);

        for (Language language : Language.all()) {
            lines.add("#   " + language.key() + " - " + language.label());
        }

        wrap("  auto means each player's client follows whatever Minecraft itself is set to.", lines);
        lines.add(LANGUAGE + "=" + values.language().key());

        heading(lines, "Setup");
        lines.add("");
        wrap("Which of the three shapes this world was set up as. It decides which options the"
                + " settings page opens showing and what it calls them; nothing is removed from this"
                + " file either way. Leave it blank and the panel asks once, the first time it is"
                + " opened. One of:", lines);

        for (ConfigPreset preset : ConfigPreset.values()) {
            lines.add("#   " + preset.key() + " - " + preset.label());
        }

        // An unset preset is written as a blank value, which readPreset turns back into null, so
        // the state round-trips.
        lines.add(PRESET + "=" + (values.preset() == null ? "" : values.preset().key()));

        heading(lines, "Legacy");
        lines.add("");
        lines.add("# Kept so older config files still load. Administration follows ranks and the");
        lines.add("# recorded world owner, so this grants nothing on its own.");
        lines.add(ADMIN_PERMISSION_LEVEL + "=" + values.adminPermissionLevel());

        // Kept last, so a newer version's keys sit after everything this build writes.
        writeForeign(lines);

        return lines;
    }

    /** Keys this build does not recognise, put back exactly as they were read. */
    private static void writeForeign(List<String> lines) {
        Map<String, String> unknown = foreign;

        if (unknown.isEmpty()) {
            return;
        }

        heading(lines, "From a newer version");
        lines.add("");
        wrap("This build does not know these options, so it leaves them exactly as it found them."
                + " They will start working again under the version that wrote them.", lines);

        for (Map.Entry<String, String> entry : unknown.entrySet()) {
            lines.add(entry.getKey() + "=" + entry.getValue());
        }
    }

    private static Map<String, String> foreignEntries(Map<String, String> entries) {
        Map<String, String> unknown = new TreeMap<>(entries);
        unknown.keySet().removeAll(knownKeys());
        // The legacy key's value was already copied to the current key, which render writes.
        // Dropping it here means the old line disappears at the next save.
        unknown.remove(LEGACY_ALLOW_CREATIVE_ACCESS);
        return unknown;
    }

    /**
     * Writes both owner fields and ownerMode, then a note on the shared location only when
     * ConfigStore reports a shared file.
     */
    private static void writeOwnerSection(List<String> lines, ModSettings values) {
        heading(lines, "Who owns this server");
        lines.add("");
        lines.add("# Set this before the first player connects.");
        lines.add("#");
        lines.add("# The owner is the only account that can never be locked out. In singleplayer and");
        lines.add("# on a world opened to LAN the host is detected automatically and there is nothing");
        lines.add("# to do here. On a dedicated server, where the owner is not sitting at the machine");
        lines.add("# that runs it, put their UUID below.");
        lines.add("#");
        lines.add("# Set either field and only that player can ever hold ownership: joining early");
        lines.add("# stops meaning anything. The UUID is the safer of the two, because it survives a");
        lines.add("# name change, and it is applied at startup before anyone can connect.");
        lines.add(SERVER_OWNER_NAME + "=" + values.serverOwnerName());
        lines.add(SERVER_OWNER_UUID + "=" + values.serverOwnerUuid());
        lines.add("");
        lines.add("# What happens when neither field above is set. One of:");

        for (OwnerMode mode : OwnerMode.values()) {
            wrap("  " + mode.name() + " - " + mode.description(), lines);
        }

        lines.add(OWNER_MODE + "=" + values.ownerMode().name());

        // Tell the reader where the shared file lives, when there is one.
        Path shared = ConfigStore.sharedFile();

        if (shared != null) {
            lines.add("");
            wrap("This file lives at " + shared + " while " + Setting.SHARE_CONFIG.key()
                    + " is on, which is why a new Minecraft version starts with the settings the last"
                    + " one had. Turn it off and this installation keeps its own copy in its launcher"
                    + " instance instead.", lines);
        }
    }

    private static void heading(List<String> lines, String title) {
        lines.add("");
        // The dash run makes short titles reach a fixed width. "Log" gets 62 − 3 = 59 dashes, and
        // any title of 59 characters or more still gets at least three.
        lines.add("# --- " + title + " " + "-".repeat(Math.max(3, 62 - title.length())));
    }

    /** Break a long description across comment lines. */
    private static void wrap(String description, List<String> lines) {
        StringBuilder line = new StringBuilder("#");

        for (String word : description.split(" ")) {
            if (line.length() + word.length() + 1 > 84) {
                lines.add(line.toString());
                line = new StringBuilder("#");
            }

            line.append(' ').append(word);
        }

        if (line.length() > 1) {
            lines.add(line.toString());
        }
    }

}
