package dev.torrato.hardcorecreative;

import static dev.torrato.hardcorecreative.ChestPanelTest.slot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.net.PlayerActionPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

import org.junit.jupiter.api.Test;

/**
 * The item chests: the give chest (an item's count and enchantments, for one player, the marked
 * ones or everyone) and another player's live inventory.
 */
class ChestPanelItemsTest {
	/**
	 * Opens the give chest for Steve as the dashboard's item grid does on a right click (the
	 * example has no right-click line): the request crosses to the server, which opens the chest.
	 */
	private static String openGiveChest(Host host, PlayerActionPayload request) {
		// The chest opens only once the server has handled the request, which is why a tick
		// follows the send.
		ClientPlayNetworking.send(request);
		return host.run("tick");
	}

	private static UUID id(Host host, String name) {
		return host.example.player(name).getUUID();
	}

	/** How many of an item a player carries. */
	private static int count(Host host, String name, Item item) {
		// Stacks are summed, so items split across several slots count as one total.
		int count = 0;
		for (ItemStack stack : stacks(host, name, item)) {
			count += stack.getCount();
		}
		return count;
	}

	private static List<ItemStack> stacks(Host host, String name, Item item) {
		List<ItemStack> found = new ArrayList<>();
		ServerPlayer player = host.example.player(name);
		// Every slot the inventory reports is searched, not only the main rows and hotbar.
		for (int index = 0; index < player.getInventory().getContainerSize(); index++) {
			if (player.getInventory().getItem(index).is(item)) {
				// The live stacks are collected rather than copies, so their enchantments can be
				// read as given.
				found.add(player.getInventory().getItem(index));
			}
		}
		return found;
	}

	@Test
	void theGiveChestHandsOverTheChosenCountAndEnchantments() {
		Host host = new Host();
		host.run("join Alex");
		// The request starts at one diamond; the chest then sets the amount before anything is
		// given.
		openGiveChest(host, PlayerActionPayload.giving(id(host, "Alex"), "minecraft:diamond", 1, false));
		// Slot 13 is the quick amount 16.
		String shown = host.run("slot 13", "show");
		assertTrue(shown.contains("== Hardcore Creative · Diamond"), shown);
		assertTrue(slot(shown, 4).startsWith("16 minecraft:diamond \"Diamond\" | Amount: 16"), shown);
		assertTrue(slot(shown, 51).contains("\"For Alex\""), shown);
		// Slot 8 gives, here 16 diamonds to Alex alone, as slot 51 said.
		host.run("slot 8");
		assertEquals(16, count(host, "Alex", Items.DIAMOND));

		// The books are Mending, Sharpness, Smite, Unbreaking; a book opens its level row.
		openGiveChest(host, PlayerActionPayload.giving(id(host, "Alex"), "minecraft:diamond_sword", 1, false));
		shown = host.run("slot 19", "slot 21", "slot 21", "slot 20", "show");
		assertTrue(slot(shown, 4).contains("| Enchantments: | Sharpness III | Unbreaking II"), shown);
		// The clash with a chosen enchantment is shown on the other book's own slot.
		assertTrue(slot(shown, 20).contains("Does not go with Sharpness"), shown);
		host.run("slot 8");
		List<ItemStack> swords = stacks(host, "Alex", Items.DIAMOND_SWORD);
		// One sword, not one per enchantment chosen.
		assertEquals(1, swords.size());
		assertEquals("{minecraft:sharpness=3, minecraft:unbreaking=2}", enchantments(swords.get(0)));
		// Giving closes the chest.
		ServerPlayer steve = host.example.player("Steve");
		assertSame(steve.inventoryMenu, steve.containerMenu);
	}

	private static String enchantments(ItemStack stack) {
		// A LinkedHashMap keeps the order the component lists them in, so the text compares
		// exactly.
		Map<String, Integer> named = new LinkedHashMap<>();
		for (Map.Entry<Holder<Enchantment>, Integer> entry : stack.get(DataComponents.ENCHANTMENTS).entrySet()) {
			// The cast needs each holder to be a registry reference, which carries the id such as
			// minecraft:sharpness.
			named.put(((Holder.Reference<Enchantment>) entry.getKey()).getRegisteredName(), entry.getValue());
		}
		return named.toString();
	}

	@Test
	void theGiveChestGivesTheMarkedPlayersOrEveryone() {
		Host host = new Host();
		host.run("join Alex", "join Bob vanilla", "join Carl vanilla");
		// Alex is selected and Carl marked beside him.
		openGiveChest(host, PlayerActionPayload.giving(id(host, "Alex"), "minecraft:diamond", 2, false)
			.withAlso(List.of(id(host, "Carl"))));
		String said = host.run("slot 8");
		// Two players: Alex, who is selected, and Carl, who is marked.
		assertTrue(said.contains("[Steve] Applied to 2 players."), said);
		assertEquals(2, count(host, "Alex", Items.DIAMOND));
		assertEquals(2, count(host, "Carl", Items.DIAMOND));
		// Bob is online but neither selected nor marked, so he gets nothing.
		assertEquals(0, count(host, "Bob", Items.DIAMOND));

		openGiveChest(host, PlayerActionPayload.giving(id(host, "Alex"), "minecraft:stone", 4, true));
		String shown = host.run("show");
		assertTrue(slot(shown, 51).contains("beacon \"For everyone online\""), shown);
		said = host.run("slot 8");
		// Everyone online is four players, Steve the giver among them.
		assertTrue(said.contains("[Steve] Applied to 4 players."), said);
		for (String name : List.of("Steve", "Alex", "Bob", "Carl")) {
			assertEquals(4, count(host, name, Items.STONE), name);
		}
	}

	@Test
	void theLiveInventoryShowsAnotherPlayersItemsToTakeAndEmpty() {
		Host host = new Host();
		host.run("join Bob vanilla", "join Alex", "/hccreative rank Bob admin",
			"/hccreative do give Alex diamond 5", "/hccreative do give Alex stone 7", "as Bob");
		String shown = host.run("/hccreative do inventory Alex", "show");
		assertTrue(shown.contains("== Hardcore Creative · Alex"), shown);
		// Alex's hotbar is the bottom row, 45 to 53.
		assertEquals("5 minecraft:diamond \"Diamond\"", slot(shown, 45));
		assertEquals("7 minecraft:stone \"Stone\"", slot(shown, 46));

		// A shift-click moves the diamonds to Bob; a click picks the stone up and one on Bob's slot 54 puts it there.
		host.run("slot 45 shift", "slot 46", "slot 54");
		// Both stacks moved, so Alex is left with none of either.
		assertEquals(0, count(host, "Alex", Items.DIAMOND) + count(host, "Alex", Items.STONE));
		assertEquals(5, count(host, "Bob", Items.DIAMOND));
		assertEquals(7, count(host, "Bob", Items.STONE));

		// The tray hands out copies: slot 7 raises the amount to 8, slot 9 is grass, and 18 is Alex's slot 9.
		shown = host.run("slot 7", "slot 9", "slot 18", "show");
		assertEquals("8 minecraft:grass_block \"Grass Block\"", slot(shown, 18));
		// Read from Alex's real inventory, so the copy did reach him and not only the chest.
		assertEquals(8, host.example.player("Alex").getInventory().getItem(9).getCount());

		// Emptying takes a second click.
		shown = host.run("slot 8", "show");
		assertTrue(slot(shown, 8).startsWith("1 minecraft:barrier \"Click again to empty\""), shown);
		// Still 8 after the first click, which only asks.
		assertEquals(8, count(host, "Alex", Items.GRASS_BLOCK));
		host.run("slot 8");
		assertEquals(0, count(host, "Alex", Items.GRASS_BLOCK));
	}
}
