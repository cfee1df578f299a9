/*
 * Holds the log settings as an immutable record whose compact constructor swaps a null policy for
 * EVENT and clamps the limit, flush seconds and flush events into their ranges. Each with-method
 * builds a new record through that constructor, so changed values are clamped too. The skipped
 * field is a bitmask with one bit per LogEntry.Kind ordinal: keeps, withKept, keptCount and
 * skippedNames read it, and skippedFromNames rebuilds it from verbs.
 */
package dev.torrato.hardcorecreative.log;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The log's settings: when it is written, how much is kept, and which kinds are left out.
 *
 * {@code skipped} is a bitmask of the kinds left out, so 0 keeps everything.
 */
public record LogOptions(
        LogPolicy policy,
        int limit,
        int flushSeconds,
        int flushEvents,
        long skipped
) {
    public static final int MIN_LIMIT = 20;
    public static final int MAX_LIMIT = 500;
    public static final int DEFAULT_LIMIT = 120;

    public static final int MIN_SECONDS = 5;
    public static final int MAX_SECONDS = 3600;
    public static final int DEFAULT_SECONDS = 60;

    public static final int MIN_EVENTS = 1;
    public static final int MAX_EVENTS = 500;
    public static final int DEFAULT_EVENTS = 20;

    /**
     * EVENT with 120 entries, a flush every 20 actions or 60 seconds, and a mask of 0 so no kind
     * is skipped.
     */
    public static final LogOptions DEFAULTS =
            new LogOptions(LogPolicy.EVENT, DEFAULT_LIMIT, DEFAULT_SECONDS, DEFAULT_EVENTS, 0);

    /**
     * Fields go in record order and decode through LogOptions::new, so received values are clamped
     * as well.
     */
    public static final StreamCodec<ByteBuf, LogOptions> STREAM_CODEC = StreamCodec.composite(
            LogPolicy.STREAM_CODEC, LogOptions::policy,
            ByteBufCodecs.VAR_INT, LogOptions::limit,
            ByteBufCodecs.VAR_INT, LogOptions::flushSeconds,
            ByteBufCodecs.VAR_INT, LogOptions::flushEvents,
            ByteBufCodecs.VAR_LONG, LogOptions::skipped,
            LogOptions::new
    );

    public LogOptions {
        policy = policy == null ? LogPolicy.EVENT : policy;
        // Out-of-range values are pulled to the nearest bound rather than rejected: a limit of 10
        // becomes 20, and 900 becomes 500.
        limit = Math.clamp(limit, MIN_LIMIT, MAX_LIMIT);
        flushSeconds = Math.clamp(flushSeconds, MIN_SECONDS, MAX_SECONDS);
        flushEvents = Math.clamp(flushEvents, MIN_EVENTS, MAX_EVENTS);
    }

    public LogOptions withPolicy(LogPolicy value) {
        return new LogOptions(value, limit, flushSeconds, flushEvents, skipped);
    }

    public LogOptions withLimit(int value) {
        return new LogOptions(policy, value, flushSeconds, flushEvents, skipped);
    }

    public LogOptions withFlushSeconds(int value) {
        return new LogOptions(policy, limit, value, flushEvents, skipped);
    }

    public LogOptions withFlushEvents(int value) {
        return new LogOptions(policy, limit, flushSeconds, value, skipped);
    }

    /** A null kind is always kept. */
    public boolean keeps(LogEntry.Kind kind) {
        // A kind's bit is 1 shifted by its ordinal; with SLOTS at ordinal 3 it is 8, and a set bit
        // means the kind is skipped.
        return kind == null || (skipped & (1L << kind.ordinal())) == 0;
    }

    public LogOptions withKept(LogEntry.Kind kind, boolean keep) {
        if (kind == null) {
            return this;
        }
        long bit = 1L << kind.ordinal();
        return new LogOptions(policy, limit, flushSeconds, flushEvents,
                keep ? (skipped & ~bit) : (skipped | bit));
    }

    public int keptCount() {
        int kept = 0;
        for (LogEntry.Kind kind : LogEntry.Kind.values()) {
            if (keeps(kind)) {
                kept++;
            }
        }
        return kept;
    }

    /** The skipped set as comma-separated verbs. */
    public String skippedNames() {
        List<String> names = new ArrayList<>();
        for (LogEntry.Kind kind : LogEntry.Kind.values()) {
            if (!keeps(kind)) {
                names.add(kind.verb());
            }
        }
        return String.join(",", names);
    }

    /** The skipped set back from its words, ignoring any we no longer know. */
    public static long skippedFromNames(String names) {
        long skipped = 0;
        if (names == null) {
            return skipped;
        }
        // "rank, slots,foo" gives RANK's bit 4 plus SLOTS's bit 8, 12 in all; the unknown word
        // matches no verb, and an empty string gives 0.
        for (String name : names.split(",")) {
            String wanted = name.trim().toLowerCase(Locale.ROOT);
            for (LogEntry.Kind kind : LogEntry.Kind.values()) {
                // Matching is on the verb, not the constant name, so CONTEXT must be written as
                // "world".
                if (kind.verb().equals(wanted)) {
                    skipped |= (1L << kind.ordinal());
                }
            }
        }
        return skipped;
    }

    public LogOptions withSkipped(long value) {
        return new LogOptions(policy, limit, flushSeconds, flushEvents, value);
    }

    /**
     * When the file is written under the current policy, as text.
     */
    public String trigger() {
        return switch (policy) {
            case MANUAL -> "on request";
            case ALWAYS -> "immediately";
            // A limit of 1 reads "every 1 action", and 20 reads "every 20 actions".
            case EVENT -> "every " + flushEvents + (flushEvents == 1 ? " action" : " actions");
            case TIME -> "every " + flushSeconds + "s";
        };
    }
}
