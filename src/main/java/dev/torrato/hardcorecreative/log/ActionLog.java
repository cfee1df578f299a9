package dev.torrato.hardcorecreative.log;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.util.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The bounded action log.
 *
 * <p>Entries are kept in memory up to the configured log limit, the oldest dropped first. Each
 * recorded entry is also passed to the log file, the {@link LogStore}, and the live feed for
 * players following the log.
 */
public final class ActionLog {
    private static final Deque<LogEntry> entries = new ArrayDeque<>();
    /**
     * A plain HashSet, guarded by the class lock in every synchronized method that touches it.
     */
    private static final Set<UUID> followers = new HashSet<>();

    /** Where a fresh entry goes while somebody is following. */
    private static Consumer<LogEntry> liveFeed = entry -> {};

    private ActionLog() {
    }

    /** The network layer plugs itself in here; until then there is nobody to tell. */
    public static void setLiveFeed(Consumer<LogEntry> feed) {
        liveFeed = feed == null ? e -> {} : feed;
    }

    /**
     * Append one action to the log, the log file, the store and the live feed.
     *
     * <p>The option check happens here, not at the call site, so every caller obeys it.
     */
    public static synchronized void record(LogEntry.Kind kind, String actor, String target, String detail) {
        if (!ModConfig.is(Setting.LOG_ACTIONS)) {
            return;
        }
        long now = System.currentTimeMillis();
        LogEntry fresh = new LogEntry(now, kind, actor, target, detail);
        LogEntry top = entries.peekLast();
        // Only the newest entry is compared, so A, B, A stays three lines while A, A becomes one
        // line marked x2.
        boolean coalesced = top != null && top.sameAs(fresh);
        // A repeat of the last entry is folded into it rather than added beneath it.
        if (coalesced) {
            entries.removeLast();
            // The folded entry takes the newest time and a count one higher.
            fresh = top.repeated(now);
        }
        entries.addLast(fresh);
        // Trimmed on every record, so lowering the limit shrinks the buffer on the next entry, not
        // at once.
        while (entries.size() > ModConfig.current().logLimit()) {
            entries.removeFirst();
        }
        if (ModConfig.is(Setting.LOG_TO_FILE)) {
            LogUtils.logger().info("[log] {}", fresh.describe());
        }
        // The store is told whether this entry replaced the previous one.
        LogStore.offer(fresh, coalesced);
        // Only streamed when enabled and somebody is following.
        if (ModConfig.is(Setting.LOG_LIVE) && !followers.isEmpty()) {
            liveFeed.accept(fresh);
        }
    }

    // Named for what they record, so a call site reads as the action it records rather than as a
    // target/detail pair somebody has to keep in order.

    public static void access(String actor, String target, String detail) {
        record(LogEntry.Kind.ACCESS, actor, target, detail);
    }

    public static void mode(String actor, String target, String detail) {
        record(LogEntry.Kind.MODE, actor, target, detail);
    }

    public static void rank(String actor, String target, String detail) {
        record(LogEntry.Kind.RANK, actor, target, detail);
    }

    public static void slots(String actor, String target, String detail) {
        record(LogEntry.Kind.SLOTS, actor, target, detail);
    }

    public static void state(String actor, String target, String detail) {
        record(LogEntry.Kind.STATE, actor, target, detail);
    }

    public static void items(String actor, String target, String detail) {
        record(LogEntry.Kind.ITEMS, actor, target, detail);
    }

    /** A setting change, when those are logged. */
    public static void setting(String actor, String key, String value) {
        if (ModConfig.is(Setting.LOG_SETTINGS_CHANGES)) {
            record(LogEntry.Kind.SETTING, actor, key, value);
        }
    }

    public static void owner(String actor, String target, String detail) {
        record(LogEntry.Kind.OWNER, actor, target, detail);
    }

    /** A join or leave, when those are logged. */
    public static void session(String actor, String detail) {
        if (ModConfig.is(Setting.LOG_JOINS)) {
            record(LogEntry.Kind.SESSION, actor, "", detail);
        }
    }

    /** An action that was refused, and why. */
    public static void refused(String actor, String target, String reason) {
        record(LogEntry.Kind.REFUSED, actor, target, reason);
    }

    public static void panel(String actor, String target, String detail) {
        if (ModConfig.is(Setting.LOG_PANEL_ACTIONS)) {
            record(LogEntry.Kind.PANEL, actor, target, detail);
        }
    }

    /** A command, when commands are logged. */
    public static void command(String actor, String command) {
        if (ModConfig.is(Setting.LOG_COMMANDS)) {
            record(LogEntry.Kind.COMMAND, actor, "", command);
        }
    }

    /** A change from one context to another. */
    public static void context(String from, String to) {
        record(LogEntry.Kind.CONTEXT, "", from, to);
    }

    /** A world event, when those are logged. */
    public static void world(String subject, String detail) {
        if (ModConfig.is(Setting.LOG_WORLD_EVENTS)) {
            // Logged under CONTEXT, so a world event and a context change share the verb "world".
            record(LogEntry.Kind.CONTEXT, "", subject, detail);
        }
    }

    /** The whole buffer, oldest first. */
    public static synchronized List<LogEntry> entries() {
        return List.copyOf(entries);
    }

    /** The newest {@code count} entries, oldest first. */
    public static synchronized List<LogEntry> recent(int count) {
        int size = entries.size();
        // A count at or above the size returns everything.
        if (count >= size) {
            return List.copyOf(entries);
        }
        List<LogEntry> all = new ArrayList<>(entries);
        // With 10 entries and count 3, this takes indexes 7 to 9, oldest first.
        return List.copyOf(all.subList(size - count, size));
    }

    public static synchronized int size() {
        return entries.size();
    }

    /**
     * Followers are kept; reset() clears both.
     */
    public static synchronized void clear() {
        entries.clear();
    }

    /** Starts or stops the live feed for a player; true if that changed anything. */
    public static synchronized boolean follow(UUID viewer, boolean on) {
        return on ? followers.add(viewer) : followers.remove(viewer);
    }

    public static synchronized boolean isFollowing(UUID viewer) {
        return followers.contains(viewer);
    }

    public static synchronized Set<UUID> followers() {
        return Set.copyOf(followers);
    }

    /** Clears both the entries and the followers. */
    public static synchronized void reset() {
        entries.clear();
        followers.clear();
    }
}
