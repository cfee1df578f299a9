/*
 * Checks the extra stored slots by typing lines into a fresh example host and reading back what
 * was printed and what the saved data holds. The tests cover staff unlocking, locking and emptying
 * the slots, ranks that carry them, items kept over a rejoin and a restart, slot 35 opening the
 * panel, the locked slots 30 to 34, and players who are refused. Each test builds its own Host.
 * Each Host.run returns only the text printed since the previous read.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.client.ManagementScreen;
import dev.torrato.hardcorecreative.inventory.ExtraInventorySavedData;

import host.ClientSide;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The 30 stored slots: unlocking, locking and emptying them, storing items, slot 35 and refusals. */
class ExtraSlotsTest {
	/**
	 * Typed by whichever player the last "as" line selected. The host starts as Steve.
	 */
	private static final String OPEN = "/hccreative extraslots open";
	/**
	 * Header that "show" prints while the extra chest menu is open. Tests treat its presence as
	 * proof that the menu opened.
	 */
	private static final String MENU = "== Extra inventory (+30 slots)";

	// In the open chest menu, 0-35 are the extra slots and 63-71 the player's hotbar, where gifts land first.

	@Test
	void staffUnlockLockAndEmptyTheSlots() {
		// A new Host starts a new world in a new temporary folder, so saved slot data from other
		// tests cannot leak in.
		Host host = new Host();
		// "slot 63" picks up the first hotbar stack and "slot 0" drops it into extra slot 0. Bob's
		// gold was given first and lands at 63, so his stone goes from 64 to slot 1. The final "as
		// Steve" makes the staff commands below come from the host.
		host.run("join Alex", "join Bob", "/hccreative do slots Alex", "/hccreative do slots Bob",
			"/hccreative do give Alex diamond 2", "/hccreative do give Bob gold_ingot 4", "/hccreative do give Bob stone 9",
			"as Alex", OPEN, "slot 63", "slot 0", "as Bob", OPEN, "slot 63", "slot 0", "slot 64", "slot 1", "as Steve");
		// Reads the stored slots directly from the server's saved data rather than from printed
		// text.
		ExtraInventorySavedData data = ExtraInventorySavedData.get(host.example.server());
		UUID alex = host.example.player("Alex").getUUID();
		UUID bob = host.example.player("Bob").getUUID();

		// Locking closes Alex's open menu and keeps what it held.
		host.run("/hccreative do noslots Alex");
		assertMenuClosed(host.example.player("Alex"));
		assertFalse(data.isUnlocked(alex));
		assertStack(data.items(alex).get(0), Items.DIAMOND, 2);
		// Alex's diamonds are still stored, but with the slots locked he cannot open them.
		String locked = host.run("as Alex", OPEN);
		assertTrue(locked.contains("[Alex] You have no extra slots."), locked);

		// Emptying closes Bob's open menu first, so nothing it held is written back afterwards.
		host.run("as Steve", "/hccreative do emptyslots Bob");
		assertMenuClosed(host.example.player("Bob"));
		assertTrue(data.isUnlocked(bob));
		assertTrue(data.items(bob).stream().allMatch(ItemStack::isEmpty), data.items(bob).toString());

		// Unlocking again gives back the diamonds kept through the lock.
		String unlockedAgain = host.run("/hccreative do slots Alex", "as Alex", OPEN, "show");
		assertTrue(unlockedAgain.contains(MENU) && unlockedAgain.contains("slot 0: 2 minecraft:diamond"), unlockedAgain);
	}

	@Test
	void aRankThatCarriesTheSlotsKeepsThemAndOnlyRankManagersEmptyThem() {
		Host host = new Host();
		// Alex gets the VIP rank but no "do slots" unlock, yet the menu opens for him.
		host.run("join Alex", "join Bob", "/hccreative rank Alex vip", "/hccreative rank Bob moderator",
			"/hccreative do give Alex diamond 2", "as Alex", OPEN, "slot 63", "slot 0", "close", "as Steve");

		// "noslots" on a player whose rank carries the slots only prints a notice; Alex's access
		// and items stay.
		String kept = host.run("/hccreative do noslots Alex", "as Alex", OPEN, "show", "close");
		assertTrue(kept.contains("[Steve] Alex still has the extra slots through the VIP rank."), kept);
		assertTrue(kept.contains(MENU) && kept.contains("slot 0: 2 minecraft:diamond"), kept);

		// Emptying needs the rank-management right, which a moderator lacks.
		String refused = host.run("as Bob", "/hccreative do emptyslots Alex");
		assertTrue(refused.contains("[Bob] Your rank does not allow that."), refused);
		UUID alex = host.example.player("Alex").getUUID();
		// The refused empty left Alex's stored diamonds in place.
		assertStack(ExtraInventorySavedData.get(host.example.server()).items(alex).get(0), Items.DIAMOND, 2);
	}

	@Test
	void twoStacksStayAcrossLeavingAndARestart() {
		Host host = new Host();
		// Diamonds go to slot 0 and gold to slot 7. Then Steve leaves and rejoins in the same
		// running world.
		host.run("/hccreative do give Steve diamond 3", "/hccreative do give Steve gold_ingot 5",
			OPEN, "slot 63", "slot 0", "slot 64", "slot 7", "close", "leave Steve", "join Steve");

		String rejoined = host.run(OPEN, "show", "close");
		assertTrue(rejoined.contains("slot 0: 3 minecraft:diamond") && rejoined.contains("slot 7: 5 minecraft:gold_ingot"), rejoined);

		// The world stops and starts from the same folder, so the slots must come back from saved
		// data.
		host.restart();
		String restarted = host.run(OPEN, "show");
		assertTrue(restarted.contains("slot 0: 3 minecraft:diamond") && restarted.contains("slot 7: 5 minecraft:gold_ingot"), restarted);
	}

	@Test
	void slot35OpensThePanelInTheFormTheClientShows() {
		Host host = new Host();
		// Forty ticks pass with no screen open, so the check after slot 35 cannot be a leftover.
		host.run("tick 40");
		assertNull(ClientSide.currentScreen());
		// Steve's client has the mod, so clicking slot 35 and letting a tick pass opens the mod's
		// own screen.
		host.run(OPEN, "slot 35", "tick");
		assertInstanceOf(ManagementScreen.class, ClientSide.currentScreen());

		// A vanilla client gets the chest panel, once their rank may open the panel at all.
		host.run("close", "join Alex vanilla", "/hccreative do slots Alex", "as Alex", OPEN);
		// As a member, Alex is refused the panel and stays in the extra menu, whose header is
		// printed again.
		String member = host.run("slot 35", "tick", "show");
		assertTrue(member.contains("[Alex] Your rank does not let you open the Hardcore Creative panel."), member);
		assertTrue(member.contains(MENU), member);
		// Once Alex is a moderator, the same click shows the panel as a chest menu headed "==
		// Hardcore Creative".
		String moderator = host.run("as Steve", "/hccreative rank Alex moderator", "as Alex", "slot 35", "tick", "show");
		assertTrue(moderator.contains("== Hardcore Creative"), moderator);
	}

	@Test
	void theLockedSlotsTakeAndGiveNothing() {
		Host host = new Host();
		// Slots 30 and 34 are clicked, one of them with shift, while the hand is empty. Then the
		// diamonds are picked up from slot 63 and offered to slot 31.
		host.run("/hccreative do give Steve diamond 3", OPEN, "slot 30", "slot 34 shift", "slot 63", "slot 31");
		ServerPlayer steve = host.example.player("Steve");
		// Nothing came off slot 30 or 34, and slot 31 would not take the diamonds in hand.
		assertStack(steve.containerMenu.getCarried(), Items.DIAMOND, 3);
		String shown = host.run("show");
		// Each locked slot from 30 to 34 still shows a single gray pane.
		for (int slot = 30; slot < 35; slot++) {
			assertTrue(shown.contains("slot " + slot + ": 1 minecraft:gray_stained_glass_pane"), shown);
		}
	}

	@Test
	void playersWithoutSlotsAreRefused() {
		Host host = new Host();
		// Creative access alone does not bring the slots (the automatic grant is off by default).
		String member = host.run("join Alex", "/hccreative grant Alex", "as Alex", OPEN);
		assertTrue(member.contains("[Alex] You have no extra slots."), member);
		assertMenuClosed(host.example.player("Alex"));
		// A rank that carries them needs no unlock.
		String vip = host.run("as Steve", "/hccreative rank Alex vip", "as Alex", OPEN, "show");
		assertTrue(vip.contains(MENU), vip);

		// A dedicated host gives the console a place to type with no player behind it.
		Host dedicated = new Host("dedicated");
		String console = dedicated.run(OPEN);
		assertTrue(console.contains("[console] Only a player can use this command."), console);
	}

	/**
	 * A player with no container open has containerMenu equal to their own inventoryMenu.
	 */
	private static void assertMenuClosed(ServerPlayer player) {
		assertSame(player.inventoryMenu, player.containerMenu);
	}

	/**
	 * Compares the item by identity and the count exactly. The stack's text is the failure
	 * message.
	 */
	private static void assertStack(ItemStack stack, Item item, int count) {
		assertSame(item, stack.getItem(), stack.toString());
		assertEquals(count, stack.getCount());
	}
}
