package dev.torrato.hardcorecreative.menu;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The items the palette offers, in the order the live server's own creative inventory
 * shows them, followed by any remaining registry items.
 *
 * <p>Rebuilding the creative tab contents may fail; in that case only registry
 * order is used and the build is tried again on the next call. The list is built
 * lazily and reused while the registries stay the same.</p>
 */
final class ItemPalette {
    /** The whole catalogue, in creative-menu order, with registry order as the floor. */
    private static final List<ItemStack> ITEMS = new ArrayList<>();
    private static HolderLookup.Provider built;
    private static boolean ordered;

    private ItemPalette() {
    }

    /** One page of the catalogue. The first call pays for the whole build. */
    static List<ItemStack> page(MinecraftServer server, int page, int size) {
        List<ItemStack> all = all(server);
        if (all.isEmpty() || size <= 0) {
            return List.of();
        }
        // The multiply is done in long so a large page number cannot overflow; a page past the end
        // is clamped to the last item and returns a short tail instead of throwing.
        int first = Math.clamp((long) page * size, 0, Math.max(0, all.size() - 1));
        return all.subList(first, Math.min(all.size(), first + size));
    }

    static int pages(MinecraftServer server, int size) {
        int total = all(server).size();
        // Ceiling division with at least one page, so an empty or unavailable palette still
        // reports a single page.
        return size <= 0 ? 1 : Math.max(1, (total + size - 1) / size);
    }

    private static synchronized List<ItemStack> all(MinecraftServer server) {
        if (server == null) {
            // No server to ask: offer an empty palette.
            return List.of();
        }
        HolderLookup.Provider lookup = server.overworld().registryAccess();
        // A cached list is reused only if it was built from the same registries and its creative
        // order succeeded; otherwise it is rebuilt, which retries the creative order.
        if (!ITEMS.isEmpty() && lookup == built && ordered) {
            return ITEMS;
        }
        built = lookup;
        ITEMS.clear();
        Set<Item> seen = new LinkedHashSet<>();
        // Creative order is gathered first so it wins; the registry pass after it only appends
        // items no tab showed.
        ordered = collectCreativeOrder(server.overworld(), lookup, seen);
        for (Item item : BuiltInRegistries.ITEM) {
            add(item, seen);
        }
        return ITEMS;
    }

    private static boolean collectCreativeOrder(ServerLevel level, HolderLookup.Provider lookup, Set<Item> seen) {
        try {
            CreativeModeTabs.tryRebuildTabContents(level.enabledFeatures(), true, lookup);
        } catch (RuntimeException failed) {
            return false;
        }
        for (CreativeModeTab tab : CreativeModeTabs.tabs()) {
            // Only category tabs are read; search, hotbar and inventory tabs would repeat or
            // reorder items.
            if (tab.getType() != CreativeModeTab.Type.CATEGORY) {
                continue;
            }
            for (ItemStack stack : tab.getDisplayItems()) {
                add(stack.getItem(), seen);
            }
        }
        // An empty result counts as a failure, so the next call tries again.
        return !ITEMS.isEmpty();
    }

    private static void add(Item item, Set<Item> seen) {
        // Air is left out, and the set keeps only the first position of an item listed in several
        // tabs.
        if (item != Items.AIR && seen.add(item)) {
            ITEMS.add(item.getDefaultInstance());
        }
    }
}
