/*
 * Builds the display items used as buttons and labels in the chest menus. of and dress set a
 * non-italic coloured custom name and word-wrapped grey lore on a stack. head, toggle and
 * rankBadge build on that for player heads, on/off switches and rank-coloured icons. FILLER is a
 * single shared stack, so callers copy it before placing it.
 */
package dev.torrato.hardcorecreative.menu;

import dev.torrato.hardcorecreative.permission.Rank;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.ItemLike;

/**
 * Shared icon builders for the chest menus.
 */
public final class PanelIcons {

    /**
     * Custom names and lore are drawn italic by default, so both styles switch italics off. Lore
     * also gets a plain grey colour.
     */
    private static final Style NAME_STYLE = Style.EMPTY.withItalic(false);
    private static final Style LORE_STYLE = Style.EMPTY.withItalic(false).withColor(ChatFormatting.GRAY);

    /** A blank grey glass pane for unused cells. */
    public static final ItemStack FILLER = filler();

    private PanelIcons() {
    }

    public static ItemStack of(Item item, ChatFormatting nameColour, String name, String... lore) {
        return dress(new ItemStack(item), nameColour, name, lore);
    }

    /**
     * Changes and returns the given stack itself, so callers pass a copy when the source must stay
     * unchanged.
     */
    public static ItemStack dress(ItemStack stack, ChatFormatting nameColour, String name, String... lore) {
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(NAME_STYLE.withColor(nameColour)));
        stack.set(DataComponents.LORE, new ItemLore(wrap(lore)));
        return stack;
    }

    /**
     * A player head carrying the given player's profile, named in the colour of
     * their rank.
     */
    public static ItemStack head(UUID uuid, String name, Rank rank, String... lore) {
        ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
        // Stores only the UUID as an unresolved profile, and the display name comes from the name
        // argument.
        stack.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved(uuid));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(NAME_STYLE.withColor(rank.chatColour())));
        stack.set(DataComponents.LORE, new ItemLore(wrap(lore)));
        return stack;
    }

    public static ItemStack toggle(boolean on, String name, String state, String... lore) {
        // An on toggle shows lime dye with a green name, and an off toggle shows grey dye with a
        // grey name. For example, a name "Flight" with state "On" reads "Flight: On".
        return of(dye(on ? DyeColor.LIME : DyeColor.GRAY),
                on ? ChatFormatting.GREEN : ChatFormatting.GRAY, name + ": " + state, lore);
    }

    /** The dye item of the given colour. */
    public static Item dye(DyeColor colour) {
        return Items.DYE.pick(colour);
    }

    /**
     * An icon whose item and name colour reflect the rank.
     */
    public static ItemStack rankBadge(Rank rank, String name, String... lore) {
        // The switch covers every Rank constant with no default, so a new rank will not compile
        // until it gets an icon here.
        return of(switch (rank) {
            case OWNER -> Items.GOLD_INGOT;
            case ADMIN -> dye(DyeColor.PURPLE);
            case MODERATOR -> dye(DyeColor.CYAN);
            case VIP -> dye(DyeColor.LIGHT_BLUE);
            case MEMBER -> dye(DyeColor.LIGHT_GRAY);
        }, rank.chatColour(), name, lore);
    }

    private static ItemStack filler() {
        ItemStack stack = new ItemStack(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY));
        // A one-space name hides the pane's item name on hover.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        return stack;
    }

    /**
     * Word-wraps each lore entry at about 42 characters; null or blank entries
     * become empty lines.
     */
    private static List<Component> wrap(String[] lore) {
        List<Component> lines = new ArrayList<>();
        for (String entry : lore) {
            // Empty or blank entries become blank lines, so callers pass "" to make a gap between
            // lore sections.
            if (entry == null || entry.isBlank()) {
                lines.add(Component.literal(""));
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String word : entry.split(" ")) {
                // Flushes the line when adding a space and the next word would pass 42 characters.
                // For example, 38 characters plus " word" makes 43, so "word" starts a new line,
                // and a single word over 42 characters gets a line of its own.
                if (!line.isEmpty() && line.length() + word.length() + 1 > 42) {
                    lines.add(Component.literal(line.toString()).withStyle(LORE_STYLE));
                    line.setLength(0);
                }
                if (!line.isEmpty()) {
                    line.append(' ');
                }
                line.append(word);
            }
            if (!line.isEmpty()) {
                lines.add(Component.literal(line.toString()).withStyle(LORE_STYLE));
            }
        }
        return lines;
    }
}
