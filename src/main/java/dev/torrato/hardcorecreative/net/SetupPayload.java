/*
 * Requests one setup chore, sent as the Chore's ordinal in a var-int. chore() maps the id back and
 * returns null for anything outside the enum, such as -1 or 3, so reordering Chore changes what
 * each id means.
 */
package dev.torrato.hardcorecreative.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SetupPayload(int choreId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SetupPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("hardcorecreative", "setup"));

    public static final StreamCodec<ByteBuf, SetupPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SetupPayload::choreId, SetupPayload::new);

    public SetupPayload(Chore chore) {
        this(chore.ordinal());
    }

    /** {@code null} for an id that names no chore. */
    public Chore chore() {
        Chore[] chores = Chore.values();
        return choreId < 0 || choreId >= chores.length ? null : chores[choreId];
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Three constants; their ordinals 0, 1 and 2 are the only ids chore() accepts.
     */
    public enum Chore {
        CONFIGURED,
        ERASE_WORLD,
        ERASE_SERVER_FILES
    }
}
