package dev.torrato.hardcorecreative.net;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * What to hand out, how many, and which enchantments to put on it.
 *
 * <p>The item crosses as an id string rather than as a component.
 *
 * @param item       resource location as text: {@code minecraft:diamond_sword}. Empty means nothing
 *                   was placed.
 * @param count      stack size, clamped to 1..{@value #MAX_COUNT}.
 * @param enchants   enchantments; null entries and entries with an empty id are dropped, and at most
 *                   {@value #MAX_ENCHANTS} are kept.
 */
public record Gift(String item, int count, List<Gift.Enchant> enchants) {

    /** Longest id string the codec accepts. */
    public static final int MAX_ID = 128;

    /** Most enchantments a gift keeps. */
    public static final int MAX_ENCHANTS = 32;

    /** Largest stack size. */
    public static final int MAX_COUNT = 64;

    /** A gift with nothing on it. */
    public static final Gift NONE = new Gift("", 1, List.of());

    /**
     * The enchant list is encoded with the same MAX_ENCHANTS cap that the constructor enforces, so
     * an accepted gift always encodes.
     */
    public static final StreamCodec<ByteBuf, Gift> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(MAX_ID), Gift::item,
            ByteBufCodecs.VAR_INT, Gift::count,
            Enchant.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ENCHANTS)), Gift::enchants,
            Gift::new);

    public Gift {
        item = item == null ? "" : item;
        // This applies to decoded values as well, so a count of 0 or 1000 arriving over the wire
        // becomes 1 or 64.
        count = Math.clamp(count, 1, MAX_COUNT);
        // Keep only usable entries, and no more than the codec will encode.
        final List<Enchant> copy = new ArrayList<>();
        if (enchants != null) {
            for (Enchant enchant : enchants) {
                // Entries beyond the cap are skipped silently rather than rejected; the first 32
                // usable entries are kept in order.
                if (enchant != null && !enchant.id().isEmpty() && copy.size() < MAX_ENCHANTS) {
                    copy.add(enchant);
                }
            }
        }
        // The stored list is immutable, so later changes to the caller's list cannot change the
        // gift.
        enchants = List.copyOf(copy);
    }

    /** A single item with no enchantments. */
    public static Gift of(final String item) {
        return new Gift(item, 1, List.of());
    }

    public boolean enchanted() {
        return !enchants.isEmpty();
    }

    /**
     * An empty item means nothing was placed. The count never makes a gift empty, since it is at
     * least 1.
     */
    public boolean isEmpty() {
        return item.isEmpty();
    }

    /**
     * One enchantment, as a registry id and a level.
     */
    public record Enchant(String id, int level) {

        /**
         * Ids share the MAX_ID limit with the item id.
         */
        public static final StreamCodec<ByteBuf, Enchant> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(MAX_ID), Enchant::id,
                ByteBufCodecs.VAR_INT, Enchant::level,
                Enchant::new);

        public Enchant {
            id = id == null ? "" : id;
            // Levels are kept between 1 and 255.
            level = Math.clamp(level, 1, 255);
        }
    }
}
