package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankService;

import host.ClientSide;


import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The dashboard's Players window as Steve, the owner, uses it: the list, a player's card and the items to give. */
class DashboardPlayersTest {
	@BeforeAll
	static void guideAlreadySeen() {
		Host.guideAlreadySeen();
	}

	@Test
	void searchSelectAndActFromThePlayersCard() {
		Host host = Host.opened("join Alex", "join Alice", "join Bob");
		host.click("Search players", 21);
		// "al" matches inside names: Alex and Alice stay, Bob goes, and Steve's OWNER row is
		// filtered out too.
		String shown = host.run("type al", "tick 10", "show");
		assertTrue(shown.contains("Alex") && shown.contains("Alice"), shown);
		assertFalse(shown.contains("Bob") || shown.contains("OWNER"), shown);

		host.click("Alex", 21);
		shown = host.run("show");
		assertTrue(shown.contains("No access") && shown.contains("Acts on Alex"), shown);
		// A card action goes to the server, and the card shows what came back.
		host.click("Grant creative", 21);
		shown = host.run("show");
		// Four players are Steve, Alex, Alice and Bob; the two with creative are Steve, as owner,
		// and Alex.
		assertTrue(shown.contains("Creative access") && shown.contains("4 players, 2 with creative"), shown);
		assertTrue(PermissionService.get().isAuthorized(host.example.player("Alex")));
		host.click("Promote to VIP", 21);
		assertTrue(host.run("show").contains("Promote to Moderator"));
		assertEquals(Rank.VIP, RankService.rankOf(host.example.player("Alex")));

		host.click("Back", 21);
		shown = host.run("show");
		assertTrue(shown.contains("Alice") && !shown.contains("Grant creative"), shown);
	}

	@Test
	void dangerousActionsWaitForASecondClickAndTheUuidIsCopied() {
		Host host = Host.opened("join Alex");
		ServerPlayer alex = host.example.player("Alex");
		host.click("Alex", 21);
		// The first click only arms Kill.
		host.click("Kill", 21);
		assertFalse(alex.isDeadOrDying());
		// A click elsewhere on the card, here on a greyed-out action, disarms Kill again.
		host.click("Forget", 21);
		host.click("Kill", 21);
		assertFalse(alex.isDeadOrDying());
		host.click("Kill", 21);
		assertTrue(alex.isDeadOrDying());

		host.click("Copy UUID", 21);
		assertEquals(alex.getUUID().toString(), Minecraft.getInstance().keyboardHandler.getClipboard());
		// On his own card the owner's Kill is greyed out.
		host.run("press esc", "key", "tick 3");
		host.click("Steve", 40);
		host.click("Kill", 21);
		host.click("Kill", 21);
		assertFalse(host.example.player("Steve").isDeadOrDying());

		// Once Alex is forgotten his card is empty, and the band where its scope line stood acts on no one.
		int[] scope = Host.at(host.run("show"), "Acts on Steve", 21);
		// Forget is greyed out while Alex is online, so he leaves first.
		host.run("press esc", "leave Alex", "key", "tick 3");
		host.click("Alex", 40);
		host.click("Forget", 21);
		host.click("Forget", 21);
		host.run("click " + scope[0] + " " + scope[1], "tick 3");
		host.click("Back", 21);
		host.click("Steve", 40);
		String shown = host.run("show");
		assertTrue(shown.contains("Acts on Steve"), shown);
	}

	@Test
	void aLeftClickGivesTheItemAndARightClickOpensTheGiveWindow() {
		Host host = Host.opened("join Alex");
		host.click("Alex", 21);
		host.click("Give items", 21);
		// The amount box, under the grid.
		host.click("1", 300);
		host.run("press end", "press backspace", "type 3");
		host.click("[item minecraft:diamond]", 21);
		host.click("[item minecraft:bread]", 21);
		ServerPlayer alex = host.example.player("Alex");
		// Each left click gives a stack of the typed amount, and the stacks fill slots 0 and 1.
		assertEquals("minecraft:diamond x3", stack(alex, 0));
		assertEquals("minecraft:bread x3", stack(alex, 1));

		// The icons left of the grid pick a category; a search looks through all of them.
		host.click("[item minecraft:diamond_pickaxe]", 21);
		String shown = host.run("tick 5", "show");
		assertFalse(shown.contains("[item minecraft:bread]") || shown.contains("[item minecraft:diamond]"), shown);
		host.click("Search items", 21);
		shown = host.run("type sword", "tick 5", "show");
		assertFalse(shown.contains("[item minecraft:bread]"), shown);
		int[] sword = Host.at(shown, "[item minecraft:diamond_sword]", 40);
		ClientSide.rightClick(sword[0], sword[1]);
		shown = host.run("tick 3", "show");
		assertTrue(shown.contains("== Hardcore Creative · Diamond Sword") && shown.contains("\"For Alex\""), shown);
		// A right click only opens the give window and gives nothing, so slot 2 stays empty.
		assertEquals("", stack(alex, 2));

		// Nothing is given to a player who left: the line under the grid says why.
		host.run("close", "leave Alex", "tick 1");
		shown = host.run("show");
		assertTrue(shown.contains("That player is offline."), shown);
	}

	/**
	 * Returns the registry id and count, or "" for an empty slot, so a failed assertion shows what
	 * was there.
	 */
	private static String stack(ServerPlayer player, int slot) {
		ItemStack stack = player.getInventory().getItem(slot);
		return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount();
	}
}
