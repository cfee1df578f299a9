/*
 * Groups three action-log payloads under the hardcorecreative namespace, each with its own type id
 * and codec. Feed carries one LogEntry using that class's codec, Write carries no bytes, and
 * Follow carries a single boolean.
 */
package dev.torrato.hardcorecreative.net;

import dev.torrato.hardcorecreative.log.LogEntry;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payloads for the action log.
 */
public final class LogPayloads {

    /**
     * Holds nested types only and is never instantiated.
     */
    private LogPayloads() {
    }

    /**
     * One log entry.
     */
    public record Feed(LogEntry entry) implements CustomPacketPayload {

        public static final Type<Feed> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hardcorecreative", "log_feed"));

        /**
         * A one-field composite, so a Feed is encoded exactly as its LogEntry.
         */
        public static final StreamCodec<ByteBuf, Feed> STREAM_CODEC = StreamCodec.composite(
                LogEntry.STREAM_CODEC, Feed::entry,
                Feed::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries no data.
     */
    public record Write() implements CustomPacketPayload {

        /**
         * The value that STREAM_CODEC hands back on every decode.
         */
        public static final Write INSTANCE = new Write();

        public static final Type<Write> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hardcorecreative", "log_write"));

        /**
         * A unit codec writes nothing and decodes to INSTANCE. On encode it checks that the value
         * equals INSTANCE. A record with no components equals every other Write, so any instance
         * passes that check.
         */
        public static final StreamCodec<ByteBuf, Write> STREAM_CODEC = StreamCodec.unit(INSTANCE);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The live-follow toggle: one bit, nothing else.
     */
    public record Follow(boolean following) implements CustomPacketPayload {

        public static final Type<Follow> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hardcorecreative", "log_follow"));

        /**
         * The toggle is encoded as a single boolean and nothing more.
         */
        public static final StreamCodec<ByteBuf, Follow> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Follow::following,
                Follow::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
