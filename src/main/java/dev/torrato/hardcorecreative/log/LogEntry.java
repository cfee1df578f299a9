package dev.torrato.hardcorecreative.log;

import io.netty.buffer.ByteBuf;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One line in the bounded action log.
 */
public record LogEntry(
        long at,
        Kind kind,
        String actor,
        String target,
        String detail,
        // How many times the same thing has been seen in a row.
        int repeat
) {
    // The longest any text field may be; longer values are clipped.
    public static final int MAX_FIELD = 48;

    /**
     * Each string is capped at MAX_FIELD on the wire, which the compact constructor already
     * guarantees.
     */
    public static final StreamCodec<ByteBuf, LogEntry> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, LogEntry::at,
            Kind.STREAM_CODEC, LogEntry::kind,
            ByteBufCodecs.stringUtf8(MAX_FIELD), LogEntry::actor,
            ByteBufCodecs.stringUtf8(MAX_FIELD), LogEntry::target,
            ByteBufCodecs.stringUtf8(MAX_FIELD), LogEntry::detail,
            ByteBufCodecs.VAR_INT, LogEntry::repeat,
            (at, kind, actor, target, detail, repeat) ->
                    new LogEntry(at, kind, actor, target, detail, repeat)
    );

    /**
     * Every field is clipped here, once, so the compact constructor is the one place that has to
     * be trusted rather than every caller.
     */
    public LogEntry {
        // Null becomes empty, so describe() and sameAs() never meet a null field.
        actor = clip(actor);
        target = clip(target);
        detail = clip(detail);
        // A repeat below 1, such as a decoded 0, counts as one occurrence.
        repeat = Math.max(1, repeat);
    }

    LogEntry(long at, Kind kind, String actor, String target, String detail) {
        this(at, kind, actor, target, detail, 1);
    }

    /** Whether this is a second copy of {@code other} - same kind, same actor, same everything. */
    public boolean sameAs(LogEntry other) {
        // The time and count are left out, so a repeat matches whatever its timestamps.
        return kind == other.kind
                && actor.equals(other.actor)
                && target.equals(other.target)
                && detail.equals(other.detail);
    }

    /** This line, having been seen again at {@code when}. */
    LogEntry repeated(long when) {
        return new LogEntry(when, kind, actor, target, detail, repeat + 1);
    }

    /** The line as text - what the chat line and the file both carry. */
    public String describe() {
        StringBuilder out = new StringBuilder(kind.verb());
        if (!actor.isBlank()) {
            // The actor goes in front of the verb: "alice mode bob: creative x3".
            out.insert(0, actor + " ");
        }
        if (!target.isBlank()) {
            out.append(' ').append(target);
        }
        if (!detail.isBlank()) {
            out.append(": ").append(detail);
        }
        if (repeat > 1) {
            out.append(" x").append(repeat);
        }
        return out.toString();
    }

    /** How long ago this happened, in the largest whole unit of seconds, minutes, hours or days. */
    public String age(long now) {
        // A clock that moved backwards shows 0s, not a negative age.
        long seconds = Math.max(0, (now - at) / 1000);
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) return (seconds / 60) + "m";
        // 86,400 seconds is one day; 90,000 seconds shows as "1d".
        if (seconds < 86_400) return (seconds / 3600) + "h";
        return (seconds / 86_400) + "d";
    }

    /** The chat line: the age quiet, the rest in the kind's colour. */
    public Component toChat(long now) {
        return Component.literal(age(now) + " ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(describe()).withStyle(kind.colour()));
    }

    private static String clip(String value) {
        if (value == null) {
            return "";
        }
        return value.length() <= MAX_FIELD ? value : value.substring(0, MAX_FIELD);
    }

    public enum Kind {
        ACCESS("access", ChatFormatting.GREEN, 0xFF4ADE80),
        MODE("mode", ChatFormatting.AQUA, 0xFF38BDF8),
        RANK("rank", ChatFormatting.LIGHT_PURPLE, 0xFFC084FC),
        SLOTS("slots", ChatFormatting.BLUE, 0xFF818CF8),
        SETTING("setting", ChatFormatting.GOLD, 0xFFFBBF24),
        OWNER("owner", ChatFormatting.YELLOW, 0xFFFDE68A),
        PANEL("panel", ChatFormatting.GRAY, 0xFFA3A3A3),
        SESSION("session", ChatFormatting.DARK_GRAY, 0xFF8C8C8C),
        REFUSED("refused", ChatFormatting.RED, 0xFFF87171),
        CONTEXT("world", ChatFormatting.DARK_AQUA, 0xFF2DD4BF),
        COMMAND("command", ChatFormatting.DARK_GRAY, 0xFF8C8C8C),
        STATE("state", ChatFormatting.RED, 0xFFFB923C),
        ITEMS("items", ChatFormatting.AQUA, 0xFF7DD3FC);

        private static final Kind[] VALUES = values();

        private final String verb;
        private final ChatFormatting chatColour;
        private final int argb;

        Kind(String verb, ChatFormatting chatColour, int argb) {
            this.verb = verb;
            this.chatColour = chatColour;
            this.argb = argb;
        }

        public String verb() {
            return verb;
        }

        public ChatFormatting colour() {
            return chatColour;
        }

        public int argb() {
            return argb;
        }

        /** An unknown id reads as PANEL. */
        public static Kind byId(int id) {
            // Ordinal based, so adding a kind in the middle shifts the ids and the skip bits in
            // LogOptions.
            return id >= 0 && id < VALUES.length ? VALUES[id] : PANEL;
        }

        public static final StreamCodec<ByteBuf, Kind> STREAM_CODEC = ByteBufCodecs.idMapper(Kind::byId, Kind::ordinal);
    }
}
