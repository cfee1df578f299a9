package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankService;

import host.ClientSide;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		Host host = opened("join Alex", "join Alice", "join Bob");
		click(host, "Search players", 21);
		String shown = host.run("type al", "tick 10", "show");
		assertTrue(shown.contains("Alex") && shown.contains("Alice"), shown);
		assertFalse(shown.contains("Bob") || shown.contains("OWNER"), shown);

		click(host, "Alex", 21);
		shown = host.run("show");
		assertTrue(shown.contains("No access") && shown.contains("Acts on Alex"), shown);
		// A card action goes to the server, and the card shows what came back.
		click(host, "Grant creative", 21);
		shown = host.run("show");
		assertTrue(shown.contains("Creative access") && shown.contains("4 players, 2 with creative"), shown);
		assertTrue(PermissionService.get().isAuthorized(host.example.player("Alex")));
		click(host, "Promote to VIP", 21);
		assertTrue(host.run("show").contains("Promote to Moderator"));
		assertEquals(Rank.VIP, RankService.rankOf(host.example.player("Alex")));

		click(host, "Back", 21);
		shown = host.run("show");
		assertTrue(shown.contains("Alice") && !shown.contains("Grant creative"), shown);
	}

	@Test
	void dangerousActionsWaitForASecondClickAndTheUuidIsCopied() {
		Host host = opened("join Alex");
		ServerPlayer alex = host.example.player("Alex");
		click(host, "Alex", 21);
		click(host, "Kill", 21);
		assertFalse(alex.isDeadOrDying());
		// A click elsewhere on the card, here on a greyed-out action, disarms Kill again.
		click(host, "Forget", 21);
		click(host, "Kill", 21);
		assertFalse(alex.isDeadOrDying());
		click(host, "Kill", 21);
		assertTrue(alex.isDeadOrDying());

		click(host, "Copy UUID", 21);
		assertEquals(alex.getUUID().toString(), Minecraft.getInstance().keyboardHandler.getClipboard());
		// On his own card the owner's Kill is greyed out.
		host.run("press esc", "key", "tick 3");
		click(host, "Steve", 40);
		click(host, "Kill", 21);
		click(host, "Kill", 21);
		assertFalse(host.example.player("Steve").isDeadOrDying());
	}

	@Test
	void aLeftClickGivesTheItemAndARightClickOpensTheGiveWindow() {
		Host host = opened("join Alex");
		click(host, "Alex", 21);
		click(host, "Give items", 21);
		// The amount box, under the grid.
		click(host, "1", 300);
		host.run("press end", "press backspace", "type 3");
		click(host, "[item minecraft:diamond]", 21);
		click(host, "[item minecraft:bread]", 21);
		ServerPlayer alex = host.example.player("Alex");
		assertEquals("minecraft:diamond x3", stack(alex, 0));
		assertEquals("minecraft:bread x3", stack(alex, 1));

		// The icons left of the grid pick a category; a search looks through all of them.
		click(host, "[item minecraft:diamond_pickaxe]", 21);
		String shown = host.run("tick 5", "show");
		assertFalse(shown.contains("[item minecraft:bread]") || shown.contains("[item minecraft:diamond]"), shown);
		click(host, "Search items", 21);
		shown = host.run("type sword", "tick 5", "show");
		assertFalse(shown.contains("[item minecraft:bread]"), shown);
		int[] sword = at(shown, "[item minecraft:diamond_sword]", 40);
		ClientSide.rightClick(sword[0], sword[1]);
		shown = host.run("tick 3", "show");
		assertTrue(shown.contains("== Hardcore Creative · Diamond Sword") && shown.contains("\"For Alex\""), shown);
		assertEquals("", stack(alex, 2));

		// Nothing is given to a player who left: the line under the grid says why. (The panels are
		// refreshed while the leaving player is still listed, so Bob's arrival brings the news.)
		host.run("close", "leave Alex", "join Bob", "tick 3");
		shown = host.run("show");
		assertTrue(shown.contains("That player is offline."), shown);
	}

	private static String stack(ServerPlayer player, int slot) {
		ItemStack stack = player.getInventory().getItem(slot);
		return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount();
	}

	/** A fresh world, set up as the wizard leaves it, after these lines, with the dashboard opened by K. */
	private static Host opened(String... first) {
		Host host = new Host();
		host.run(first);
		WorldSetup.configured(host.example.server(), ModConfig.current());
		host.run("key", "tick 3");
		return host;
	}

	/** Clicks a label the screen draws (see {@link #at}) and lets three ticks pass; returns what was printed. */
	private static String click(Host host, String label, int fromY) {
		int[] at = at(host.run("show"), label, fromY);
		return host.run("click " + at[0] + " " + at[1], "tick 3");
	}

	/** A point just inside the first "@x label" that {@code show} printed on a line at or below fromY. */
	private static int[] at(String shown, String label, int fromY) {
		Matcher found = Pattern.compile("(?m)^ *(\\d+) \\|.*? @(\\d+) " + Pattern.quote(label)).matcher(shown);
		while (found.find()) {
			if (Integer.parseInt(found.group(1)) >= fromY) {
				return new int[] {Integer.parseInt(found.group(2)) + 2, Integer.parseInt(found.group(1)) + 2};
			}
		}
		return fail(label + " is not drawn:\n" + shown);
	}
}
