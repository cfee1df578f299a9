package dev.torrato.hardcorecreative.permission;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The mod's notion of who may do what. Ordered, so it collapses to two questions: does this rank grant
 * a permission, and may this rank move that player to that rank.
 *
 * <p>Owner is never assigned through {@link #mayAssign(Rank, Rank)}.
 */
public enum Rank {
    /**
     * The level passed here must equal the ordinal, because byLevel indexes BY_LEVEL, which is
     * values(), by level.
     */
    MEMBER(0, "Member", ChatFormatting.GRAY, 0xFFA3A3A3),
    VIP(1, "VIP", ChatFormatting.AQUA, 0xFF38BDF8,
            RankPermission.USE_CREATIVE,
            RankPermission.EXTRA_SLOTS,
            RankPermission.OPEN_PANEL),
    MODERATOR(2, "Moderator", ChatFormatting.DARK_AQUA, 0xFF2DD4BF,
            RankPermission.USE_CREATIVE,
            RankPermission.EXTRA_SLOTS,
            RankPermission.OPEN_PANEL,
            RankPermission.MANAGE_PLAYERS,
            RankPermission.VIEW_LOG),
    ADMIN(3, "Admin", ChatFormatting.LIGHT_PURPLE, 0xFFC084FC,
            RankPermission.USE_CREATIVE,
            RankPermission.EXTRA_SLOTS,
            RankPermission.OPEN_PANEL,
            RankPermission.MANAGE_PLAYERS,
            RankPermission.MANAGE_RANKS,
            RankPermission.MANAGE_SETTINGS,
            RankPermission.VIEW_LOG),
    /**
     * Takes every permission, including MANAGE_SERVER, which no other rank lists, and any
     * permission added later.
     */
    OWNER(4, "Owner", ChatFormatting.GOLD, 0xFFFBBF24,
            RankPermission.values());

    /**
     * Indexed by level, valid only while each constant's level matches its declaration position.
     */
    private static final Rank[] BY_LEVEL = values();

    /**
     * The ranks that can be assigned, in ascending order. Owner is not among them.
     */
    public static final Rank[] ASSIGNABLE = {MEMBER, VIP, MODERATOR, ADMIN};

    /**
     * Written as the level and read back through byLevel, so an unknown level decodes as MEMBER
     * rather than failing.
     */
    public static final StreamCodec<ByteBuf, Rank> STREAM_CODEC =
            ByteBufCodecs.idMapper(Rank::byLevel, Rank::level);

    private final int level;

    private final String label;

    private final Component badge;

    private final ChatFormatting chatColour;

    private final int argb;

    private final Set<RankPermission> permissions;

    Rank(final int level, final String label, final ChatFormatting chatColour, final int argb,
         final RankPermission... permissions) {
        this.level = level;
        this.label = label;
        this.badge = Component.literal(label.toUpperCase(Locale.ROOT));
        this.chatColour = chatColour;
        this.argb = argb;
        // EnumSet.copyOf throws on an empty collection, hence the separate noneOf branch for
        // MEMBER, which lists no permissions.
        this.permissions = permissions.length == 0
                ? Collections.unmodifiableSet(EnumSet.noneOf(RankPermission.class))
                : Collections.unmodifiableSet(EnumSet.copyOf(Arrays.asList(permissions)));
    }

    public int level() {
        return this.level;
    }

    /** The English label. */
    public String label() {
        return this.label;
    }

    /** The label in capitals, e.g. "OWNER". */
    public Component badge() {
        return this.badge;
    }

    /** The translation key for this rank's name, {@code rank.<value>}. */
    public String textKey() {
        return "rank." + this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * The translation key for this rank's tag, {@code rank.<value>.badge} - {@link #badge()} in the
     * viewer's language.
     */
    public String badgeKey() {
        return this.textKey() + ".badge";
    }

    /** The chat colour a rank is written in. */
    public ChatFormatting chatColour() {
        return this.chatColour;
    }

    /** This rank's colour as an opaque ARGB int. */
    public int argb() {
        return this.argb;
    }

    public boolean grants(final RankPermission permission) {
        return this.permissions.contains(permission);
    }

    public boolean isAtLeast(final Rank other) {
        return this.level >= other.level;
    }

    /**
     * Whether someone with this rank may set a player who currently holds {@code target} to
     * {@code wanted}. Requires {@link RankPermission#MANAGE_RANKS} and strict superiority on both
     * ends; Owner can be neither the target nor the wanted rank.
     */
    public boolean mayAssign(final Rank target, final Rank wanted) {
        // Checked before the permission test, so even OWNER cannot give away or take away the
        // Owner rank here.
        if (wanted == OWNER || target == OWNER) return false;
        // Strictly greater on both sides: an ADMIN (3) may move a MODERATOR (2) to VIP (1) but
        // cannot touch another ADMIN or promote anyone to ADMIN.
        return this.grants(RankPermission.MANAGE_RANKS)
                && this.level > target.level
                && this.level > wanted.level;
    }

    /** The rank at this level, or {@link #MEMBER} when out of range. */
    public static Rank byLevel(final int level) {
        // Out-of-range levels, such as from a bad packet, become MEMBER, the rank with no
        // permissions.
        return level >= 0 && level < BY_LEVEL.length ? BY_LEVEL[level] : MEMBER;
    }

    /**
     * Resolves a rank by name in any case ({@code "Moderator"}, {@code "MODERATOR"}).
     * {@code null} when nothing matches.
     */
    public static Rank byName(final String name) {
        if (name == null) return null;
        // Matches on the constant name, not the label, so only the exact names in any case are
        // accepted.
        final String wanted = name.trim().toUpperCase(Locale.ROOT);
        for (final Rank rank : BY_LEVEL) {
            if (rank.name().equals(wanted)) return rank;
        }
        return null;
    }

    /**
     * The rank one level higher, but never above {@link #ADMIN}.
     */
    public Rank promoted() {
        // OWNER also maps to ADMIN here, so promoting an owner lowers it to ADMIN (4 to 3).
        return this.isAtLeast(ADMIN) ? ADMIN : byLevel(this.level + 1);
    }

    /** The rank one level below, bottoming out at {@link #MEMBER}. */
    public Rank demoted() {
        // Steps down one level, so OWNER demotes to ADMIN; MEMBER stays MEMBER because level 0
        // minus one would be out of range.
        return this == MEMBER ? MEMBER : byLevel(this.level - 1);
    }
}
