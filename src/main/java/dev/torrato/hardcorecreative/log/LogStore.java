package dev.torrato.hardcorecreative.log;

import dev.torrato.hardcorecreative.DataHome;
import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.util.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes the action log to user-readable text files.
 *
 * <p>Entries are written to disk only when {@link Setting#LOG_TO_DISK} is enabled. Entries still
 * waiting in memory are dropped on the next flush once it is disabled.
 */
public final class LogStore {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Rotate to a new file once the current one reaches this size. */
    private static final long MAX_BYTES = 16L * 1024 * 1024;

    /**
     * Upper bound on how many entries may wait in memory at once, whatever flush policy the user
     * has chosen. Reaching it forces a flush.
     */
    private static final int MAX_PENDING = 4_000;

    private static final List<LogEntry> pending = new ArrayList<>();

    private static Path file;
    private static String day = "";
    private static String session = "";

    private static long lastFlush = System.currentTimeMillis();
    private static long written;

    /** Whether we have already complained about having nowhere to write, so the console stays quiet. */
    private static boolean warnedNoHome;

    private LogStore() {
    }

    // Lifecycle

    /**
     * Opens a new session and, provided persistence is enabled, writes a header so a reader can tell
     * where one world's activity ends and the next begins.
     */
    public static synchronized void open(String worldName, String context) {
        // Starting a session discards anything still queued from the previous one, so entries
        // never carry over between worlds.
        pending.clear();
        written = 0;
        lastFlush = System.currentTimeMillis();
        session = worldName + " (" + context + ")";
        // Forgetting the file makes the next resolve pick one fresh for today, even if the
        // previous session left one half full.
        file = null;
        day = "";

        if (!ModConfig.is(Setting.LOG_TO_DISK)) {
            return;
        }

        // A null target means there is no log directory; the header is skipped and later appends
        // return false.
        Path target = resolve();
        if (target == null) {
            return;
        }
        append(List.of(
                "",
                "=== " + stamp(System.currentTimeMillis()) + "  started  " + session + " ==="));
    }

    /**
     * Queues an entry for disk storage if persistence is currently enabled and the resolved policy
     * keeps its category. Callers decide whether an entry replaces the previous tail.
     */
    public static synchronized void offer(LogEntry entry, boolean replacesTail) {
        if (!ModConfig.is(Setting.LOG_TO_DISK)) {
            return;
        }

        LogOptions filter = ModConfig.current().log();
        if (!filter.keeps(entry.kind())) {
            return;
        }

        // A repeat of the same action replaces the queued tail instead of adding another line.
        if (replacesTail && !pending.isEmpty() && pending.get(pending.size() - 1).sameAs(entry)) {
            pending.set(pending.size() - 1, entry);
        } else {
            pending.add(entry);
        }

        // MAX_PENDING is checked only after the policy branches miss, so it caps the queue under
        // TIME and any other policy as well.
        if (filter.policy() == LogPolicy.ALWAYS) {
            flush();
        } else if (filter.policy() == LogPolicy.EVENT && pending.size() >= filter.flushEvents()) {
            flush();
        } else if (pending.size() >= MAX_PENDING) {
            flush();
        }
    }

    /** Flushes when the time-based policy is in force and its interval has elapsed. */
    public static synchronized void tick() {
        if (pending.isEmpty() || ModConfig.current().log().policy() != LogPolicy.TIME) {
            return;
        }
        // For example, flushSeconds of 30 makes the interval 30000 ms, measured from the last
        // flush or open.
        long due = ModConfig.current().log().flushSeconds() * 1000L;
        if (System.currentTimeMillis() - lastFlush >= due) {
            flush();
        }
    }

    /**
     * Writes everything waiting in memory. Returns the number of entries written, or a negative
     * number for entries that were not written because file persistence is disabled.
     */
    public static synchronized int flush() {
        if (pending.isEmpty()) {
            // An empty flush still resets the clock, so the time policy measures from this call.
            lastFlush = System.currentTimeMillis();
            return 0;
        }

        if (!ModConfig.is(Setting.LOG_TO_DISK)) {
            int dropped = pending.size();
            pending.clear();
            return -dropped;
        }

        List<String> lines = new ArrayList<>(pending.size());
        for (LogEntry entry : pending) {
            lines.add(render(entry));
        }
        // The queue is cleared before the write, so a failed append loses these entries rather
        // than retrying them.
        pending.clear();
        lastFlush = System.currentTimeMillis();

        if (!append(lines)) {
            // A write failure returns 0, the same as an empty queue; written is not advanced.
            return 0;
        }
        written += lines.size();
        return lines.size();
    }

    /** Flushes what remains and stamps the end of the session. */
    public static synchronized void close() {
        if (ModConfig.is(Setting.LOG_TO_DISK)) {
            flush();
            // File stays null when open found no directory or nothing was appended, so no footer
            // goes to a file with no header.
            if (file != null) {
                append(List.of(
                        "=== " + stamp(System.currentTimeMillis()) + "  stopped  " + session
                                + "  (" + written + " lines) ==="));
            }
        }
        pending.clear();
        file = null;
        day = "";
        session = "";
        written = 0;
    }

    // Files

    /** The file this session is writing to, or {@code null} when persistence is off. */
    public static synchronized Path file() {
        return ModConfig.is(Setting.LOG_TO_DISK) ? resolve() : null;
    }

    /** Where the log lives, for telling the user. */
    public static Path directory() {
        return DataHome.logs();
    }

    /** Entries waiting in memory. */
    public static synchronized int pending() {
        return pending.size();
    }

    /** Lines written so far this session. */
    public static synchronized long written() {
        return written;
    }

    // Encoding

    private static String render(LogEntry entry) {
        // The category is padded so the columns line up in the file.
        return stamp(entry.at()) + "  " + pad(entry.kind().verb().toUpperCase(Locale.ROOT))
                + "  " + entry.describe();
    }

    private static String pad(String kind) {
        // For example, "PLACE" becomes "PLACE   "; names of eight or more characters are left as
        // they are and break the alignment.
        return kind.length() >= 8 ? kind : kind + " ".repeat(8 - kind.length());
    }

    private static String stamp(long epochMillis) {
        return STAMP.format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()));
    }

    // Files on disk

    /**
     * The file to write to, rotating when the day changes or the current file fills up.
     *
     * <p>Returns {@code null} when the platform gives the mod nowhere to write; the problem is
     * reported only once rather than on every flush.
     */
    private static Path resolve() {
        String today = DAY.format(Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()));

        // The current file is reused only while the date matches and it stays under MAX_BYTES;
        // otherwise a new name is chosen.
        if (file != null && today.equals(day) && !oversized(file)) {
            return file;
        }

        Path directory = DataHome.logs();
        if (directory == null) {
            if (!warnedNoHome) {
                warnedNoHome = true;
                LogUtils.logger().warn("There is nowhere on this system to keep a log file, so "
                        + Setting.LOG_TO_DISK.key() + " does nothing. The in-game log still works.");
            }
            return null;
        }

        day = today;
        Path candidate = directory.resolve("hardcorecreative-" + today + ".log");

        // Roll over by number so rotation leaves readable history instead of overwriting it.
        int index = 2;
        // Numbering starts at 2 because the unnumbered file counts as the first. The search stops
        // at index 1000 and uses that last name even if it is oversized.
        while (oversized(candidate) && index < 1000) {
            candidate = directory.resolve("hardcorecreative-" + today + "-" + index + ".log");
            index++;
        }

        file = candidate;
        return file;
    }

    private static boolean oversized(Path candidate) {
        try {
            return Files.isRegularFile(candidate) && Files.size(candidate) >= MAX_BYTES;
        } catch (IOException exception) {
            // An unreadable size counts as not oversized, so the file keeps being used instead of
            // rotating forever.
            return false;
        }
    }

    /**
     * Appends lines to the current file. A write failure is logged and reported as {@code false}
     * rather than thrown.
     */
    private static boolean append(List<String> lines) {
        Path target = resolve();
        if (target == null) {
            return false;
        }
        try {
            // The directory may not exist yet on the first write of a day, so it is created before
            // every append.
            Files.createDirectories(target.getParent());
            Files.write(target, lines, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return true;
        } catch (IOException exception) {
            LogUtils.logger().warn("Could not write the action log to {}", target, exception);
            return false;
        }
    }
}
