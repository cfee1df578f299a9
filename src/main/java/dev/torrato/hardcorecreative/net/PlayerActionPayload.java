package dev.torrato.hardcorecreative.net;

import dev.torrato.hardcorecreative.permission.Rank;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * One operation from the in-game panel. The {@code rank} field only matters
 * for a {@link PlayerAction#SET_RANK} request; it travels anyway so the frame
 * always has the same shape.
 *
 * <p>{@code also} makes the request a <em>batch</em>: the same action applied
 * to every uuid in it.
 */
public record PlayerActionPayload(UUID target, int actionId, Rank rank, boolean everyone,
                                  Gift gift, List<UUID> also)
        implements CustomPacketPayload {

    /** Most extra targets a single batch may carry. */
    public static final int MAX_ALSO = 256;

    /** A missing gift or batch list becomes an empty one. */
    public PlayerActionPayload {
        // Normalises here so every construction path, including decoding, yields non-null fields,
        // and so that also is an unmodifiable copy.
        gift = gift == null ? Gift.NONE : gift;
        also = also == null ? List.of() : List.copyOf(also);
    }

    public PlayerActionPayload(UUID target, PlayerAction action) {
        this(target, action, false);
    }

    public PlayerActionPayload(UUID target, PlayerAction action, boolean everyone) {
        // MEMBER fills the rank slot, which only SET_RANK reads.
        this(target, action.ordinal(), Rank.MEMBER, everyone, Gift.NONE, List.of());
    }

    public PlayerActionPayload(UUID target, Rank rank) {
        this(target, PlayerAction.SET_RANK.ordinal(), rank, false, Gift.NONE, List.of());
    }

    public PlayerActionPayload(UUID target, Gift gift, boolean everyone) {
        this(target, PlayerAction.GIVE_ITEM.ordinal(), Rank.MEMBER, everyone, gift, List.of());
    }

    /** This request, fanned out across every uuid in it. */
    public PlayerActionPayload withAlso(List<UUID> also) {
        return new PlayerActionPayload(target, actionId, rank, everyone, gift, also);
    }

    /** Every player this request acts on: the primary first, then the rest. */
    public List<UUID> targets() {
        // A single target skips the copy; the primary target is always listed first.
        if (also.isEmpty()) {
            return List.of(target);
        }
        List<UUID> everybody = new ArrayList<>(also.size() + 1);
        everybody.add(target);
        for (UUID other : also) {
            // A repeat of the primary in also is dropped, but duplicates among the other entries
            // are kept.
            if (!other.equals(target)) {
                everybody.add(other);
            }
        }
        return List.copyOf(everybody);
    }

    /** Whether this request carries extra targets. */
    public boolean batched() {
        return !also.isEmpty();
    }

    public static PlayerActionPayload giving(UUID target, String itemId, int count, boolean everyone) {
        // The same Gift record is sent with no extra data for the window action.
        return new PlayerActionPayload(target, PlayerAction.GIVE_WINDOW.ordinal(), Rank.MEMBER,
                everyone, new Gift(itemId, count, List.of()), List.of());
    }

    public PlayerAction action() {
        // May be null when actionId names no action.
        return PlayerAction.byId(actionId);
    }

    public static final CustomPacketPayload.Type<PlayerActionPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("hardcorecreative", "player_action"));

    public static final StreamCodec<ByteBuf, PlayerActionPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, PlayerActionPayload::target,
            ByteBufCodecs.VAR_INT, PlayerActionPayload::actionId,
            Rank.STREAM_CODEC, PlayerActionPayload::rank,
            ByteBufCodecs.BOOL, PlayerActionPayload::everyone,
            Gift.STREAM_CODEC, PlayerActionPayload::gift,
            UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ALSO)), PlayerActionPayload::also,
            PlayerActionPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
