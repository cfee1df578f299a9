/*
 * A 9x6 chest screen whose top 54 slots are painted icons, never real storage, used to put
 * together one gift and send it. Each click on the top grid goes through clicked to handle, which
 * changes the shared state (count, page, chosen enchantments, or the enchantment whose level is
 * being picked). Then paint rebuilds every slot from that state and the full state is sent to the
 * client again. Giving turns the state into a Gift and passes it to PanelActions. On success,
 * leave closes this screen and opens the panel.
 */
package dev.torrato.hardcorecreative.menu;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.net.Gift;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.net.PanelActions;
import dev.torrato.hardcorecreative.net.PanelSnapshot;
import dev.torrato.hardcorecreative.net.PlayerAction;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Chest screen for giving one item: pick an amount and any fitting
 * enchantments with their levels, then give it to one player, several, or
 * everyone.
 *
 * <p>The item itself is shown at the top, carrying the chosen amount and
 * enchantments, so the result is visible while it is being put together.</p>
 */
public final class GiveMenu extends ChestMenu {
    /**
     * The grid is six rows of nine: row 0 holds back, preview and give. Row 1 holds the amounts
     * 9..16 and their label at 17. Rows 2..4 are the 27-slot list 18..44. Row 5 is the footer
     * 45..53.
     */
    private static final int TOP_SLOTS = 54;
    private static final int FOOTER_START = 45;
    private static final int BACK_SLOT = 0;
    private static final int ITEM_SLOT = 4;
    private static final int GIVE_SLOT = 8;
    private static final int COUNT_START = 9;
    /**
     * Eight slots, one more than AMOUNTS has, so the slot at grid 16 is the full-stack choice.
     */
    private static final int COUNT_SIZE = 8;
    private static final int COUNT_LABEL_SLOT = 17;
    private static final int LIST_START = 18;
    private static final int LIST_SIZE = 27;
    private static final int PREVIOUS_SLOT = 45;
    private static final int CLEAR_SLOT = 47;
    private static final int PAGE_SLOT = 49;
    private static final int SCOPE_SLOT = 51;
    private static final int NEXT_SLOT = 53;
    /** Sizes offered on the quick row; the trailing slot always means "a full stack". */
    private static final int[] AMOUNTS = {1, 2, 4, 8, 16, 32, 64};

    /** Brand shown in titles and strings. */
    public static final String BRAND = "Hardcore Creative";

    private final ServerPlayer viewer;
    private final SimpleContainer grid;
    private final Lang lang;
    private final UUID target;
    private final boolean everyone;
    private final List<UUID> also;
    private final String itemId;
    /** The item being given. */
    private final ItemStack subject;
    /**
     * Enchantments that can go on the subject, sorted by shown name; the list slot at offset o on
     * page p shows index p*27+o.
     */
    private final List<Holder.Reference<Enchantment>> fitting = new ArrayList<>();
    /**
     * Insertion order is kept, so the preview lore and the gift's enchant list follow the order of
     * picking; its size is held to Gift.MAX_ENCHANTS.
     */
    private final Map<Holder.Reference<Enchantment>, Integer> chosen = new LinkedHashMap<>();
    private int count;
    /**
     * When non-null, the list rows show the level picker for this enchantment instead of the list,
     * and paging is switched off.
     */
    private Holder.Reference<Enchantment> levelling;
    private int page;
    /**
     * Set by leave so that clicked does not repaint or resend a menu that has already been closed.
     */
    private boolean closed;

    private GiveMenu(int containerId, Inventory inventory, ServerPlayer viewer,
                     SimpleContainer grid, UUID target, boolean everyone,
                     String itemId, ItemStack subject, int count, List<UUID> also) {
        super(MenuType.GENERIC_9x6, containerId, inventory, grid, 6);
        this.viewer = viewer;
        this.grid = grid;
        this.lang = Lang.of(ModConfig.current().language());
        this.target = target;
        this.everyone = everyone;
        this.itemId = itemId;
        this.subject = subject;
        // A null list becomes empty; otherwise a copy is kept so later changes by the caller do
        // not reach this menu.
        this.also = also == null ? List.of() : List.copyOf(also);
        // The max(1, ...) keeps the clamp range valid even for a stack size of zero; for example,
        // a start of 100 on a 16-stack item becomes 16.
        this.count = Math.clamp(count, 1, Math.max(1, subject.getMaxStackSize()));
        Registry<Enchantment> registry = viewer.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        for (Holder.Reference<Enchantment> holder : registry.listElements().toList()) {
            if (holder.value().canEnchant(subject)) {
                fitting.add(holder);
            }
        }
        // Sorted by the localized description, so the order follows the server language, not
        // registry order.
        fitting.sort(Comparator.comparing(
                holder -> holder.value().description().getString()));
        // Painted once here so the grid is already filled when the screen first opens.
        paint();
    }

    /**
     * Opens the give screen for one item, aimed at one player, several, or everyone.
     *
     * @param count how many the quick row should start on
     */
    public static void open(ServerPlayer viewer, UUID target, boolean everyone,
                            String itemId, ItemStack subject, int count, List<UUID> also) {
        // Each opening gets its own 54-slot container; the title is the brand followed by the
        // item's hover name.
        viewer.openMenu(new SimpleMenuProvider(
                (containerId, inventory, opener) -> new GiveMenu(
                        containerId, inventory, (ServerPlayer) opener, new SimpleContainer(TOP_SLOTS),
                        target, everyone, itemId, subject, count, also),
                Component.literal(BRAND + " · ").append(subject.getHoverName())));
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput type, Player player) {
        // Clicks outside the top grid, and input types other than pickup and shift-click, are
        // ignored. super.clicked is never called, so no painted icon can be taken; resending the
        // full state puts back anything the client predicted.
        if (slotId < 0 || slotId >= TOP_SLOTS || !deliberate(type)) {
            broadcastFullState();
            return;
        }
        handle(slotId);
        // leave has already closed this screen and opened the panel, so painting now would only
        // write into a dead menu.
        if (closed) {
            return;
        }
        paint();
        broadcastFullState();
    }

    private static boolean deliberate(ContainerInput type) {
        return type == ContainerInput.PICKUP || type == ContainerInput.QUICK_MOVE;
    }

    /** Dispatches a click on the top grid. */
    private void handle(int slot) {
        switch (slot) {
            case BACK_SLOT -> stepBack();
            case GIVE_SLOT -> give();
            // Previous only moves while the list is shown, and never below page 0.
            case PREVIOUS_SLOT -> page = levelling == null ? Math.max(0, page - 1) : page;
            case NEXT_SLOT -> {
                // Moves on only if the next page has at least one entry; with 30 fitting, page 0
                // goes to 1 (27 < 30), but page 1 stays (54 is not below 30).
                if (levelling == null && (page + 1) * LIST_SIZE < fitting.size()) {
                    page++;
                }
            }
            // Clearing also leaves the level picker, so the plain list comes back.
            case CLEAR_SLOT -> {
                chosen.clear();
                levelling = null;
            }
            default -> {
                // Slot 17, the label, and slot 4, the preview, fall through both ranges and do
                // nothing, as do the other footer slots.
                if (slot >= COUNT_START && slot < COUNT_START + COUNT_SIZE) {
                    setCount(slot - COUNT_START);
                } else if (slot >= LIST_START && slot < FOOTER_START) {
                    pick(slot - LIST_START);
                }
            }
        }
    }

    /**
     * Takes one of the quick amounts. The last slot is not a fixed number but
     * a whole stack of the item.
     */
    private void setCount(int index) {
        int max = Math.max(1, subject.getMaxStackSize());
        // Index 7 is past AMOUNTS and means a whole stack; indexes 0..6 take the fixed sizes.
        int wanted = index < AMOUNTS.length ? AMOUNTS[index] : max;
        // A hidden amount slot can still be clicked, as filler, and is clamped here; for example,
        // 64 on a 16-stack item gives 16.
        count = Math.clamp(wanted, 1, max);
    }

    private void pick(int offset) {
        if (levelling != null) {
            setLevel(offset);
            return;
        }
        // Turns the slot offset into an index across pages; offset 3 on page 1 is index 30.
        int index = offset + page * LIST_SIZE;
        // Empty slots past the last entry of the final page fall outside fitting and are ignored.
        if (index < 0 || index >= fitting.size()) {
            return;
        }
        levelling = fitting.get(index);
    }

    /** The level row: its first slot removes the enchantment again. */
    private void setLevel(int offset) {
        Holder.Reference<Enchantment> holder = levelling;
        int max = Math.max(1, holder.value().getMaxLevel());
        if (offset == 0) {
            chosen.remove(holder);
        } else {
            // The offset equals the level, so offsets past the maximum are ignored. A new
            // enchantment is refused once the cap is reached, though an already chosen one may
            // still change level; a refusal keeps the picker open.
            if (offset > max || (chosen.size() >= Gift.MAX_ENCHANTS && !chosen.containsKey(holder))) {
                return;
            }
            // For a key already present, LinkedHashMap keeps its first position and only the level
            // changes.
            chosen.put(holder, offset);
        }
        // Any accepted choice, including removal, returns to the list.
        levelling = null;
    }

    /**
     * The back slot doubles up: from the level row it returns to the list,
     * otherwise it leaves for the panel.
     */
    private void stepBack() {
        if (levelling != null) {
            levelling = null;
            return;
        }
        leave();
    }

    /**
     * Hands the item off through {@link PanelActions}, the same route the
     * direct buttons take, and leaves on success.
     */
    private void give() {
        List<Gift.Enchant> enchants = new ArrayList<>();
        for (Map.Entry<Holder.Reference<Enchantment>, Integer> entry : chosen.entrySet()) {
            // Each enchantment is sent by its registry key's identifier string with the chosen
            // level.
            enchants.add(new Gift.Enchant(entry.getKey().key().identifier().toString(), entry.getValue()));
        }
        Gift gift = new Gift(itemId, count, enchants);
        String refusal;
        // Scope is chosen in order: everyone first, then the extra targets, and only then the
        // single target.
        if (everyone) {
            refusal = PanelActions.applyToEveryone(viewer, PlayerAction.GIVE_ITEM, Rank.MEMBER, gift);
        } else if (!also.isEmpty()) {
            // The main target always comes first, and entries in also equal to it are dropped so
            // it is not listed twice.
            List<UUID> targets = new ArrayList<>();
            targets.add(target);
            for (UUID other : also) {
                if (!other.equals(target)) {
                    targets.add(other);
                }
            }
            refusal = PanelActions.applyToMany(viewer, targets, PlayerAction.GIVE_ITEM, Rank.MEMBER, gift);
        } else {
            refusal = PanelActions.apply(viewer, target, PlayerAction.GIVE_ITEM, Rank.MEMBER, gift);
        }
        // A non-null result is the reason for refusal; it is shown in red and the menu stays open
        // with its choices kept.
        if (refusal != null) {
            viewer.sendSystemMessage(Component.literal(refusal).withStyle(ChatFormatting.RED));
            return;
        }
        leave();
    }

    private void leave() {
        // Set before closing so that clicked, which called this through handle, returns without
        // painting.
        closed = true;
        viewer.closeContainer();
        ModNetworking.openPanel(viewer);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks never reach the base logic, because clicked handles them itself; returning
        // empty keeps this path from moving anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Checked against the viewer's permission, so if that permission is lost the server closes
        // the screen.
        return RankService.can(viewer, RankPermission.MANAGE_PLAYERS);
    }

    private void paint() {
        // Every repaint starts from filler, so icons from the previous state, such as a level row
        // or the page arrows, do not linger.
        for (int slot = 0; slot < TOP_SLOTS; slot++) {
            grid.setItem(slot, PanelIcons.FILLER.copy());
        }
        grid.setItem(BACK_SLOT, PanelIcons.of(Items.ARROW, ChatFormatting.WHITE, lang.raw("chest.back"),
                lang.raw(levelling == null ? "chest.give.back.desc" : "chest.give.back.level")));
        grid.setItem(ITEM_SLOT, preview());
        grid.setItem(GIVE_SLOT, PanelIcons.of(PanelIcons.dye(DyeColor.LIME), ChatFormatting.GREEN,
                lang.raw("chest.give.hand"), lang.format("chest.give.hand.desc", count)));
        amounts();
        if (levelling != null) {
            levels();
        } else {
            books();
        }
        footer();
    }

    /**
     * The item as it will be given: the chosen amount as its stack size and
     * the chosen enchantments applied and listed in the lore.
     */
    private ItemStack preview() {
        ItemStack stack = subject.copy();
        // The stack size is clamped again to 1..max stack, so the preview always shows a legal
        // count.
        stack.setCount(Math.clamp(count, 1, Math.max(1, subject.getMaxStackSize())));
        List<String> lore = new ArrayList<>();
        lore.add(lang.format("chest.give.count", stack.getCount()));
        if (chosen.isEmpty()) {
            lore.add(lang.raw("chest.give.nothing"));
        } else {
            lore.add(lang.raw("chest.give.chosen"));
            for (Map.Entry<Holder.Reference<Enchantment>, Integer> entry : chosen.entrySet()) {
                // The enchantments go onto a fresh copy each paint, so the subject itself never
                // collects them.
                stack.enchant(entry.getKey(), entry.getValue());
                lore.add("  " + Enchantment.getFullname(entry.getKey(), entry.getValue()).getString());
            }
        }
        return PanelIcons.dress(stack, ChatFormatting.WHITE, subject.getHoverName().getString(),
                lore.toArray(new String[0]));
    }

    /** The quick row: the same item at each size, with how many is underneath it. */
    private void amounts() {
        int max = Math.max(1, subject.getMaxStackSize());
        for (int at = 0; at < COUNT_SIZE; at++) {
            // At index 7 the amount is the item's own max stack, so that slot is always shown.
            int amount = at < AMOUNTS.length ? AMOUNTS[at] : max;
            // Fixed amounts above the item's stack size are left out.
            if (at >= AMOUNTS.length || amount <= max) {
                ItemStack stack = subject.copy();
                stack.setCount(amount);
                // Both matching slots light up when the sizes agree; on a 64-stack item with count
                // 64, slots 15 and 16 are both marked.
                boolean on = amount == count;
                grid.setItem(COUNT_START + at, PanelIcons.dress(stack,
                        on ? ChatFormatting.GREEN : ChatFormatting.WHITE,
                        lang.format("chest.give.amount", amount),
                        lang.raw(on ? "chest.give.amount.on" : "chest.give.amount.pick")));
            }
        }
        grid.setItem(COUNT_LABEL_SLOT, PanelIcons.of(Items.PAPER, ChatFormatting.GRAY,
                lang.format("chest.give.count", count), lang.raw("chest.give.count.desc")));
    }

    private void books() {
        if (fitting.isEmpty()) {
            // Slot 22 is the middle of the list's first row.
            grid.setItem(22, PanelIcons.of(Items.BARRIER, ChatFormatting.GRAY,
                    lang.raw("chest.give.nofit"), lang.raw("chest.give.nofit.desc")));
            return;
        }
        // Page 1 starts at fitting index 27 and fills at most 27 slots.
        int first = page * LIST_SIZE;
        for (int offset = 0; offset < LIST_SIZE; offset++) {
            if (first + offset >= fitting.size()) {
                break;
            }
            grid.setItem(LIST_START + offset, book(fitting.get(first + offset)));
        }
    }

    private ItemStack book(Holder.Reference<Enchantment> holder) {
        // Level 0 means the enchantment has not been chosen.
        int level = chosen.getOrDefault(holder, 0);
        int max = Math.max(1, holder.value().getMaxLevel());
        List<String> lore = new ArrayList<>();
        lore.add(lang.format("chest.give.level", level, max));
        String fights = conflict(holder);
        if (fights != null) {
            lore.add(lang.format("chest.give.conflict", fights));
        }
        lore.add("");
        lore.add(lang.raw("chest.give.click.levels"));
        // Unchosen entries are named at level 1, because a level-0 full name is not used.
        ItemStack stack = PanelIcons.of(level > 0 ? Items.ENCHANTED_BOOK : Items.BOOK,
                level > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY,
                Enchantment.getFullname(holder, Math.max(1, level)).getString(),
                lore.toArray(new String[0]));
        // A chosen enchantment shows on the icon itself, with the level as its stack count.
        if (level > 0) {
            stack.enchant(holder, level);
            stack.setCount(level);
        }
        return stack;
    }

    /**
     * The level picker replaces the list in place rather than opening a second
     * window.
     */
    private void levels() {
        Holder.Reference<Enchantment> holder = levelling;
        int max = Math.max(1, holder.value().getMaxLevel());
        int level = chosen.getOrDefault(holder, 0);
        // Slot 18 is the "none" entry: green when nothing is chosen, and a barrier that removes
        // the enchantment once one is.
        grid.setItem(LIST_START, PanelIcons.of(level == 0 ? PanelIcons.dye(DyeColor.LIME) : Items.BARRIER,
                level == 0 ? ChatFormatting.GREEN : ChatFormatting.RED,
                lang.raw("chest.give.level.none"), lang.raw(level == 0 ? "chest.give.level.none.on" : "chest.give.level.none.desc")));
        // Level n goes to slot 18+n, which matches setLevel's offset; the limit below 27 keeps the
        // row inside the list area, so at most 26 levels show.
        for (int wanted = 1; wanted <= max && wanted < LIST_SIZE; wanted++) {
            ItemStack stack = PanelIcons.of(Items.ENCHANTED_BOOK,
                    wanted == level ? ChatFormatting.GREEN : ChatFormatting.AQUA,
                    Enchantment.getFullname(holder, wanted).getString(),
                    lang.raw(wanted == level ? "chest.give.level.on" : "chest.give.level.pick"));
            stack.enchant(holder, wanted);
            stack.setCount(wanted);
            grid.setItem(LIST_START + wanted, stack);
        }
    }

    /**
     * Returns the name of the first chosen enchantment that cannot go with this one, skipping the
     * entry itself, or null if none clashes.
     */
    private String conflict(Holder.Reference<Enchantment> holder) {
        for (Holder.Reference<Enchantment> other : chosen.keySet()) {
            if (other != holder && !Enchantment.areCompatible(other, holder)) {
                return other.value().description().getString();
            }
        }
        return null;
    }

    private void footer() {
        // Ceiling division: 30 fitting gives 2 pages, and an empty list still counts as 1.
        int pages = Math.max(1, (fitting.size() + LIST_SIZE - 1) / LIST_SIZE);
        // Paging controls are hidden in the level picker and when everything fits on one page.
        boolean paging = levelling == null && fitting.size() > LIST_SIZE;
        if (paging && page > 0) {
            grid.setItem(PREVIOUS_SLOT, PanelIcons.of(Items.ARROW, ChatFormatting.WHITE, lang.raw("chest.previous")));
        }
        if (paging && (page + 1) * LIST_SIZE < fitting.size()) {
            grid.setItem(NEXT_SLOT, PanelIcons.of(Items.SPECTRAL_ARROW, ChatFormatting.WHITE, lang.raw("chest.next")));
        }
        if (!chosen.isEmpty()) {
            grid.setItem(CLEAR_SLOT, PanelIcons.of(Items.BARRIER, ChatFormatting.RED,
                    lang.raw("chest.give.clear"), lang.raw("chest.give.clear.desc")));
        }
        if (paging) {
            grid.setItem(PAGE_SLOT, PanelIcons.of(Items.PAPER, ChatFormatting.GRAY,
                    lang.format("chest.page", page + 1, pages)));
        }
        // The scope slot shows a beacon for everyone; otherwise it shows the main target's name,
        // even when extra targets are included.
        grid.setItem(SCOPE_SLOT, everyone
                ? PanelIcons.of(Items.BEACON, ChatFormatting.GOLD, lang.raw("chest.give.everyone"))
                : PanelIcons.of(Items.PLAYER_HEAD, ChatFormatting.WHITE,
                lang.format("chest.give.for", PanelSnapshot.nameOf(viewer.level().getServer(), target))));
    }
}
