/*
 * Tests /hcc grant, revoke, panel show and the /hcc do words against a Host harness, checking the
 * replies as well as the saved data and live player state they change. The helpers read
 * authorization and game mode straight from the running server, so each command's effect is seen
 * apart from its reply. Targets may be online, offline, unknown, or "everyone", and callers may be
 * the owner, a moderator, a member, a command block or the dedicated console, and the tests check
 * how each combination is answered.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.data.AuthorizedPlayersSavedData;
import dev.torrato.hardcorecreative.data.PlayerCreativeState;
import dev.torrato.hardcorecreative.data.PlayerRanksSavedData;
import dev.torrato.hardcorecreative.inventory.ExtraInventorySavedData;
import dev.torrato.hardcorecreative.menu.ChestPanelMenu;
import dev.torrato.hardcorecreative.menu.LiveInventoryMenu;

import java.util.UUID;

import host.Example;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** Acting on other players: grant, revoke, panel show and every {@code do} word, as players and from the console; completing their names. */
class CommandPlayerActionsTest {
	/**
	 * These are the ids of the profiles Example gives for these names, so saved data can be looked
	 * up even after a player has left.
	 */
	private static final UUID ALEX = Example.profile("Alex").id();
	private static final UUID BOB = Example.profile("Bob").id();


	/**
	 * This reads the saved authorized set, not a reply, so it shows what the command actually
	 * stored.
	 */
	private static boolean authorized(Host host, UUID player) {
		return AuthorizedPlayersSavedData.get(host.example.server()).isAuthorized(player);
	}

	/**
	 * This needs the player to be online, because it reads the live player's game mode.
	 */
	private static GameType mode(Host host, String name) {
		return host.example.player(name).gameMode.getGameModeForPlayer();
	}

	@Test
	void grantAndRevokeByTheirOwnWordsAndThroughDo() {
		Host host = new Host();
		host.run("join Alex", "join Bob vanilla");
		// The asserted text is the whole output of both commands, so the do form sends Steve no
		// line of its own here.
		String granted = host.run("/hccreative grant Alex", "/hcc do grant Bob");
		assertEquals("[Steve] Alex now has creative access.\n", granted);
		assertTrue(authorized(host, ALEX) && authorized(host, BOB));

		// Revoking takes a player in creative back to survival.
		host.run("/hcc do creative Alex");
		String revoked = host.run("/hccreative revoke Alex", "/hcc do revoke Bob");
		assertEquals("[Steve] Alex no longer has creative access.\n", revoked);
		assertFalse(authorized(host, ALEX) || authorized(host, BOB));
		assertEquals(GameType.SURVIVAL, mode(host, "Alex"));
	}

	@Test
	void completionSuggestsThePlayersAndWordsStartingWithWhatWasTyped() {
		Host host = new Host();
		host.run("join Alex", "join Bob");
		// Only names starting with the typed "A" are offered, so Steve and Bob are left out.
		assertEquals("Alex\n", host.run("complete /hcc grant A"));
		// Subcommand words are completed too, one per line, and only those starting with "s".
		assertEquals("setmode\nstatus\n", host.run("complete /hccreative s"));
	}

	@Test
	void setAnotherPlayersGameModeOnlineOrForTheirNextJoin() {
		Host host = new Host();
		host.run("join Alex", "join Bob vanilla");
		// Bob joined without the mod and can still be moved to spectator.
		String creative = host.run("/hcc do creative Alex", "/hcc do spectator Bob");
		assertTrue(creative.contains("[Steve] Alex entered creative by Steve."), creative);
		assertEquals(GameType.CREATIVE, mode(host, "Alex"));
		assertEquals(GameType.SPECTATOR, mode(host, "Bob"));
		host.run("/hcc do adventure Alex", "/hcc do survival Bob");
		assertEquals(GameType.ADVENTURE, mode(host, "Alex"));
		assertEquals(GameType.SURVIVAL, mode(host, "Bob"));

		host.run("leave Bob");
		// For an offline target the request is stored in PlayerCreativeState and takes effect on
		// the next join.
		String offline = host.run("/hcc do creative Bob");
		assertTrue(offline.contains("[Steve] Bob is offline; this takes effect when they next join."), offline);
		assertTrue(PlayerCreativeState.get(host.example.server()).get(BOB).orElseThrow().creativeRequested());
		host.run("join Bob vanilla");
		assertEquals(GameType.CREATIVE, mode(host, "Bob"));
	}

	@Test
	void extraSlotsGivenEmptiedAndTaken() {
		Host host = new Host();
		// The diamonds land in Alex's first inventory slot, ready to be moved into the extra
		// slots.
		host.run("join Alex", "join Bob vanilla", "/hcc do slots Alex", "/hcc do slots Bob", "/hcc do give Alex diamond 5");
		ExtraInventorySavedData slots = ExtraInventorySavedData.get(host.example.server());
		assertTrue(slots.isUnlocked(ALEX) && slots.isUnlocked(BOB));
		// With the extra-slots menu open, the two slot clicks leave the diamond in extra slot 0.
		host.run("as Alex", "/hcc extraslots open", "slot 63", "slot 0", "close");
		assertEquals(Items.DIAMOND, slots.items(ALEX).get(0).getItem());

		// Emptying clears every stored stack. Taking the slots away is a separate word, noslots.
		host.run("as Steve", "/hcc do emptyslots Alex");
		assertTrue(slots.items(ALEX).stream().allMatch(stack -> stack.isEmpty()));
		host.run("/hcc do noslots Alex");
		assertFalse(slots.isUnlocked(ALEX));
		assertTrue(host.run("as Alex", "/hcc extraslots open").contains("[Alex] You have no extra slots."));

		// A VIP keeps them through the rank, and is told so.
		String vip = host.run("as Steve", "/hcc rank Bob vip", "/hcc do noslots Bob");
		assertTrue(vip.contains("[Steve] Bob still has the extra slots through the VIP rank."), vip);
	}

	@Test
	void killReviveAndHeal() {
		Host host = new Host();
		host.run("join Alex", "join Bob vanilla");
		host.run("/hcc do kill Alex");
		assertTrue(host.example.player("Alex").isDeadOrDying());
		host.run("/hcc do revive Alex");
		// Revive brings Alex back at 20 health.
		assertEquals(20.0F, host.example.player("Alex").getHealth());

		// Health is lowered directly on the player so that heal has something to restore.
		host.example.player("Bob").setHealth(4.0F);
		host.run("/hcc do heal Bob");
		assertEquals(20.0F, host.example.player("Bob").getHealth());
		// The last three entries are the kill, the revive and the heal, each recorded under the
		// state kind.
		String log = host.run("/hcc log 3");
		assertTrue(log.contains("Steve state Alex: killed") && log.contains("Steve state Alex: revived")
			&& log.contains("Steve state Bob: healed"), log);
	}

	@Test
	void giveItemsThenEmptyOrEditAnInventory() {
		Host host = new Host();
		host.run("join Alex", "join Bob vanilla");
		// Both "minecraft:diamond" and the bare "diamond" are accepted. A bare name is read in the
		// minecraft namespace, as the refusal message for unobtainium shows.
		host.run("/hcc do give Alex minecraft:diamond 5", "/hcc do give Alex ender_pearl 64", "/hcc do give Bob compass");
		ServerPlayer alex = host.example.player("Alex");
		assertEquals(5, alex.getInventory().getItem(0).getCount());
		assertEquals(Items.DIAMOND, alex.getInventory().getItem(0).getItem());
		// A stack never grows past what the item allows.
		assertEquals(16, alex.getInventory().getItem(1).getCount());
		assertEquals(Items.COMPASS, host.example.player("Bob").getInventory().getItem(0).getItem());
		// Three different refusals: an unknown name in the minecraft namespace, an unknown
		// namespace, and a count above the argument's bound of 64.
		String refused = host.run("/hcc do give Alex unobtainium", "/hcc do give Alex mymod:thing", "/hcc do give Alex diamond 65");
		assertTrue(refused.contains("[Steve] This server has no item called minecraft:unobtainium."), refused);
		assertTrue(refused.contains("[Steve] This server has no item called mymod:thing."), refused);
		assertTrue(refused.contains("[Steve] Integer must not be more than 64, found 65"), refused);

		// emptybags clears the main inventory slots that the gives filled.
		host.run("/hcc do emptybags Alex");
		assertTrue(alex.getInventory().getItem(0).isEmpty() && alex.getInventory().getItem(1).isEmpty());

		// This opens a live view of Bob's inventory in Steve's window, and "show" then prints it
		// slot by slot.
		host.run("/hcc do inventory Bob");
		assertTrue(host.example.player("Steve").containerMenu instanceof LiveInventoryMenu);
		String shown = host.run("show");
		assertTrue(shown.contains("== Hardcore Creative · Bob") && shown.contains("slot 1: 1 minecraft:player_head \"Bob\""), shown);
		host.run("close", "leave Bob");
		// Neither word can reach an offline player's inventory, and each gives its own reason.
		String offline = host.run("/hcc do emptybags Bob", "/hcc do give Bob diamond");
		assertTrue(offline.contains("[Steve] Bob is offline, so their inventory is not loaded."), offline);
		assertTrue(offline.contains("[Steve] Bob is offline, so there is nowhere to put it."), offline);
	}

	@Test
	void handSomeoneThePanelWhenTheirRankOpensIt() {
		Host host = new Host();
		host.run("join Alex", "join Bob vanilla");
		String member = host.run("/hcc panel show Alex", "/hcc do panel Alex");
		// panel show and do panel refuse a member with the same line, hence the repeat.
		assertEquals("[Steve] Alex is not allowed to open the panel. Raise their rank first.\n".repeat(2), member);

		// At moderator rank Bob may have the panel opened for him, and as a vanilla client he gets
		// the chest version.
		host.run("/hcc rank Bob moderator");
		String shown = host.run("/hccreative panel show Bob");
		assertTrue(shown.contains("[Bob] Steve opened the Hardcore Creative dashboard for you."), shown);
		assertTrue(shown.contains("[Steve] Opened the panel for Bob."), shown);
		assertTrue(host.example.player("Bob").containerMenu instanceof ChestPanelMenu);
		// After Bob closes it, do panel opens the same chest panel again.
		host.run("as Bob", "close", "as Steve", "/hcc do panel Bob");
		assertTrue(host.example.player("Bob").containerMenu instanceof ChestPanelMenu);

		// With the chest panel off, a client without the mod is shown nothing, and the one asking is told.
		host.run("as Bob", "close", "as Steve");
		// This changes a setting for the rest of the test, and restore puts it back at the end.
		SettingsFile settings = new SettingsFile();
		settings.set(host, "chestPanelForVanillaClients=false");
		shown = host.run("/hcc panel show Bob");
		assertTrue(shown.contains("[Steve] The panel could not be shown to Bob"), shown);
		assertFalse(shown.contains("opened the Hardcore Creative dashboard for you") || shown.contains("Opened the panel"), shown);
		String log = host.run("/hcc log");
		// The two hand-overs that succeeded appear as one entry marked x2.
		assertTrue(log.contains("Steve panel Bob: handed over x2\n"), log);
		settings.restore(host);
	}

	@Test
	void forgetOnlyAnOfflinePlayer() {
		Host host = new Host();
		// Alex is given state in each store, which is access, extra slots, a rank and a creative
		// request, so that forgetting can be seen to clear all of them.
		host.run("join Alex", "/hcc grant Alex", "/hcc do slots Alex", "/hcc rank Alex vip", "/hcc do creative Alex");
		String online = host.run("/hcc do forget Alex");
		assertTrue(online.contains("[Steve] Alex is online. Forgetting somebody only makes sense once they have left."), online);
		assertTrue(authorized(host, ALEX));

		// Once Alex has left, forget removes Alex from all four stores checked below.
		host.run("leave Alex", "/hcc do forget Alex");
		MinecraftServer server = host.example.server();
		assertFalse(authorized(host, ALEX));
		assertFalse(ExtraInventorySavedData.get(server).isUnlocked(ALEX));
		assertFalse(PlayerRanksSavedData.get(server).hasEntry(ALEX));
		assertTrue(PlayerCreativeState.get(server).get(ALEX).isEmpty());
	}

	@Test
	void actOnEveryoneBelowOnesOwnRank() {
		Host host = new Host();
		host.run("join Alex", "join Bob vanilla", "/hcc rank Bob moderator", "as Bob");
		// Of the three online players, only Steve is skipped. Alex and Bob himself are both
		// switched, as the mode checks show.
		String everyone = host.run("/hcc do creative everyone");
		assertTrue(everyone.contains("[Bob] Applied to 2 players, and skipped 1 at or above your rank."), everyone);
		assertEquals(GameType.CREATIVE, mode(host, "Alex"));
		assertEquals(GameType.CREATIVE, mode(host, "Bob"));
		assertEquals(GameType.SURVIVAL, mode(host, "Steve"));

		// As owner, Steve gives to everyone, and Alex and Bob each get two diamonds.
		host.run("as Steve", "/hcc do give everyone diamond 2");
		assertEquals(2, host.example.player("Alex").getInventory().getItem(0).getCount());
		assertEquals(2, host.example.player("Bob").getInventory().getItem(0).getCount());

		// Some words are for one player at a time.
		for (String word : new String[] {"forget", "makeowner", "dropowner", "inventory"}) {
			String said = host.run("/hcc do " + word + " everyone");
			assertEquals("[Steve] That one is done to one player at a time.\n", said, word);
		}
	}

	@Test
	void refusedForATooLowRankAnUnknownPlayerAndACommandBlock() {
		Host host = new Host();
		host.run("join Alex", "join Bob vanilla", "/hcc rank Bob moderator");

		// A member does not see the commands that act on others.
		host.run("as Alex");
		// A member gets the parser's error, so these commands are not offered at that rank.
		for (String command : new String[] {"/hcc grant Bob", "/hcc revoke Bob", "/hcc panel show Bob", "/hcc do kill Bob"}) {
			assertTrue(host.run(command).contains("[Alex] Incorrect argument for command"), command);
		}
		assertFalse(authorized(host, BOB));
		// A moderator acts on members, not on the owner, and may not forget anyone.
		host.run("as Bob");
		assertEquals("[Bob] Your rank does not allow that.\n", host.run("/hcc do kill Steve"));
		assertFalse(host.example.player("Steve").isDeadOrDying());
		// emptybags is refused even on a member when the caller is a moderator.
		assertEquals("[Bob] Your rank does not allow that.\n", host.run("/hcc do emptybags Alex"));

		host.run("as Steve");
		assertEquals("[Steve] Nobody called Zed is known here.\n", host.run("/hcc grant Zed"));
		assertEquals("[Steve] Nobody called Zed is known here.\n", host.run("/hcc do give Zed diamond"));

		// Zed is unknown, yet the command block gets the same refusal, so a command block is
		// turned away before any name lookup.
		for (String command : new String[] {"hcc grant Alex", "hcc panel show Bob", "hcc do grant Alex", "hcc do grant everyone",
			"hcc do give Alex diamond", "hcc do grant Zed"}) {
			assertEquals("Command blocks cannot use this command.", CommandTestSupport.fromCommandBlock(host, command), command);
		}
		assertFalse(authorized(host, ALEX));
		// None of the refused commands changed anything: Alex is still unauthorized and his
		// inventory is empty.
		assertTrue(host.example.player("Alex").getInventory().getItem(0).isEmpty());
	}

	@Test
	void fromTheDedicatedConsole() {
		Host host = new Host("dedicated");
		host.run("join Alex", "join Bob vanilla", "as console");
		assertEquals("[console] Bob now has creative access.\n", host.run("/hcc grant Bob"));
		assertTrue(authorized(host, BOB));

		// Only Alex and Bob are online, and the console skips nobody, so the reply has no skipped
		// part.
		String everyone = host.run("/hcc do creative everyone");
		assertTrue(everyone.contains("[console] Applied to 2 players."), everyone);
		assertEquals(GameType.CREATIVE, mode(host, "Alex"));
		assertEquals(GameType.CREATIVE, mode(host, "Bob"));
		host.run("/hcc do give Alex diamond 3");
		assertEquals(3, host.example.player("Alex").getInventory().getItem(0).getCount());

		// What needs a screen or an owner's say goes another way from the console.
		assertEquals("[console] That one opens a window for whoever asked, and the console has no screen.\n",
			host.run("/hcc do panel everyone"));
		assertEquals("[console] That one opens a window for whoever asked, and the console has no screen.\n",
			host.run("/hcc panel show Alex"));
		assertEquals("[console] Use /hccreative owner add <player>, which is the console's way of doing this.\n",
			host.run("/hcc do makeowner Bob"));
		// From the console, forget with everyone is not refused as a one-player word. The reply
		// names Alex as online instead and says nothing of Bob.
		assertEquals("[console] Alex is online. Forgetting somebody only makes sense once they have left.\n",
			host.run("/hcc do forget everyone"));
	}
}
