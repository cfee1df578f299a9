package dev.torrato.hardcorecreative.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

/**
 * Everything the browser can hand out.
 *
 * <p>Items come first in creative-tab order, grouped by category, followed by every other item in
 * the registry. The list is rebuilt when the world's registries change.
 */
final class ItemCatalogue {
    /** Marks an item found in no creative tab. */
    static final int NO_TAB = -1;
    /**
     * Rebuilds allowed after a failed read of the creative tabs before the list is kept as it
     * stands, so a world whose tabs cannot be read does not rebuild every frame.
     */
    private static final int RETRIES = 3;
    /** In creative-tab order, then the rest of the item registry. */
    private static final List<Entry> items = new ArrayList<>();
    private static final List<Tab> tabs = new ArrayList<>();
    /** The registries the list was built against; a different set means the world changed. */
    private static RegistryAccess registries;
    private static int retries;
    /** Per item: does any enchantment in this world's registry apply to it. */
    private static final Map<Item, Boolean> enchantable = new HashMap<>();
    private static Registry<Enchantment> enchantmentRegistry;

    private ItemCatalogue() {
    }

    /**
     * The browsable items: creative-tab order where the tabs could be read, then the rest of the
     * registry.
     *
     * <p>Re-gathers when the registries change, and retries a failed tab read only a few times, so
     * it is cheap enough for a per-frame look.
     *
     * @return the cached catalogue
     */
    static List<Entry> items() {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        RegistryAccess current = level == null ? null : level.registryAccess();
        // An empty list is never treated as the same world, so the first call always builds.
        boolean sameWorld = !items.isEmpty() && current == registries;
        // Keep the cache when the tab read has succeeded or run out of retries; with no level
        // there is nothing new to read.
        if (sameWorld && (retries <= 0 || level == null)) return items;
        if (!sameWorld) {
            registries = current;
            // A new world gets a fresh set of retries, and a missing level also counts as a world
            // to rebuild for.
            retries = RETRIES;
        }
        // Both lists are cleared together, since Entry.tab indexes into tabs.
        items.clear();
        tabs.clear();
        Set<Item> seen = new LinkedHashSet<>();
        if (collectCreativeOrder(client, level, seen)) {
            // Success ends retrying; a failure spends one, so after three failures the
            // registry-only list is kept.
            retries = 0;
        } else {
            retries--;
        }
        // Runs even after a failed tab read, so the catalogue is never left empty while the
        // registry has items.
        collectTheRest(seen);
        return items;
    }

    /**
     * The creative categories in page order, as gathered by the last {@link #items()} call.
     *
     * <p>Only tabs of the category type are kept. Before anything has been gathered this is empty.
     *
     * @return the shown categories
     */
    static List<Tab> tabs() {
        return tabs;
    }

    /**
     * Names, icons and order straight from the creative menu, rebuilt for the current world and
     * player.
     *
     * @return whether there was a menu to read
     */
    private static boolean collectCreativeOrder(Minecraft client, Level level, Set<Item> seen) {
        LocalPlayer player = client.player;
        // The tab contents depend on the player's operator rights, so no player means no menu to
        // read.
        if (level == null || player == null) return false;
        try {
            CreativeModeTabs.tryRebuildTabContents(level.enabledFeatures(), player.canUseGameMasterBlocks(),
                    level.registryAccess());
        } catch (RuntimeException e) {
            // The tabs could not be rebuilt; the registry fills in the rest.
            return false;
        }
        for (CreativeModeTab tab : CreativeModeTabs.tabs()) {
            if (tab.getType() != CreativeModeTab.Type.CATEGORY) continue;
            // The index is taken before the add, so entries point at their tab's position in tabs.
            int index = tabs.size();
            tabs.add(new Tab(tab.getIconItem(), tab.getDisplayName()));
            for (ItemStack stack : tab.getDisplayItems()) add(stack.getItem(), seen, index);
        }
        // Tabs that exist but hold no items count as a failed read and leave room for a retry.
        return !items.isEmpty();
    }

    /** Whatever the menu did not cover, from the item registry. */
    private static void collectTheRest(Set<Item> seen) {
        for (Item item : BuiltInRegistries.ITEM) add(item, seen, NO_TAB);
    }

    /**
     * Whether any enchantment applies to {@code stack}, read from the connected world's own
     * registry. Cached per item type.
     *
     * @param stack the item to test
     * @return {@code true} when an enchant click would have something to do
     */
    static boolean enchantable(ItemStack stack) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || stack.isEmpty()) return false;
        Registry<Enchantment> current = client.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // A new registry means a new world whose enchantments may differ, so cached answers are
        // dropped.
        if (current != enchantmentRegistry) {
            enchantmentRegistry = current;
            enchantable.clear();
        }
        // The first stack seen decides for its whole item type; later stacks of that type reuse
        // the answer.
        return enchantable.computeIfAbsent(stack.getItem(), item -> {
            for (Holder.Reference<Enchantment> entry : current.listElements().toList()) {
                if (entry.value().canEnchant(stack)) return true;
            }
            return false;
        });
    }

    private static void add(Item item, Set<Item> seen, int tab) {
        // The set keeps the first placement: an item in several tabs stays with the earliest, and
        // the registry pass skips items already placed.
        if (item == Items.AIR || !seen.add(item)) return;
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        ItemStack stack = item.getDefaultInstance();
        // The search key holds the namespace, the path and the rendered name.
        items.add(new Entry(stack, id.toString(), tab, (id.getNamespace() + ' ' + id.getPath() + ' '
                + stack.getHoverName().getString()).toLowerCase(Locale.ROOT)));
    }

    /**
     * A creative-menu category.
     *
     * @param icon the item that stands for the category
     * @param name the category's display name
     */
    record Tab(ItemStack icon, Component name) {
    }

    /**
     * One browsable item, with the stack made once.
     *
     * @param stack  the item's default instance
     * @param id     its {@code namespace:path} identifier
     * @param search {@code namespace path rendered-name}, lowercased, for substring filtering
     * @param tab    its creative-tab index in {@link #tabs()}, or {@link #NO_TAB}
     */
    record Entry(ItemStack stack, String id, int tab, String search) {
    }
}
