/*
 * Drives a test host through script lines and checks both the text it returns and the server state
 * behind it, for the commands a player runs on themself. Each test builds its own Host; unprefixed
 * commands act as Steve, who holds the Owner rank, while joined players such as Alex or Bob start
 * without creative access. Answers are matched as substrings carrying a bracketed name, so a test
 * can tell who was told what. The last test uses the dedicated variant, where commands are
 * answered as the console.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.client.ManagementScreen;
import dev.torrato.hardcorecreative.data.PlayerCreativeState;
import dev.torrato.hardcorecreative.inventory.ExtraInventoryMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** A player's own commands: status, setmode, extraslots open, the tutorial and the bare root. */
class CommandSelfTest {
	@Test
	void statusAndSetmodeForAnAuthorizedPlayer() {
		Host host = new Host();
		// Alex joins and the owner grants him creative; "as Alex" then makes the following
		// commands his, so their answers carry the [Alex] prefix.
		host.run("join Alex", "/hccreative grant Alex", "as Alex");

		String status = host.run("/hccreative status");
		// The five lines are checked as one substring, so they must stay adjacent and in this
		// order; Extra slots reads no because a Member's rank carries none.
		assertTrue(status.contains("[Alex] Hardcore Creative status of Alex\n[Alex] Rank: Member\n[Alex] Game mode: Survival\n"
			+ "[Alex] Creative access: yes\n[Alex] Extra slots: no"), status);

		String creative = host.run("/hcc setmode creative");
		assertTrue(creative.contains("[Alex] Game mode set to Creative."), creative);
		// Steve, a different player, is told of the switch on his own line, which names both the
		// player and who made the change.
		assertTrue(creative.contains("[Steve] Alex entered creative by Alex."), creative);
		assertEquals(GameType.CREATIVE, host.example.player("Alex").gameMode.getGameModeForPlayer());
		// The wish is stored, so the next login puts them back in creative.
		assertTrue(PlayerCreativeState.get(host.example.server()).get(host.example.player("Alex").getUUID()).orElseThrow().creativeRequested());

		// The third alias with an upper-case mode name: ADVENTURE is still accepted and reported
		// as Adventure.
		String adventure = host.run("/hardcorecreative setmode ADVENTURE");
		assertTrue(adventure.contains("[Alex] Game mode set to Adventure."), adventure);
		assertEquals(GameType.ADVENTURE, host.example.player("Alex").gameMode.getGameModeForPlayer());
		assertTrue(host.run("/hcc status").contains("[Alex] Game mode: Adventure"));
	}

	@Test
	void setmodeIsRefusedForAnUnknownModeAndHiddenFromAnUnauthorizedPlayer() {
		Host host = new Host();
		// Steve as owner reaches setmode, so an unknown name gets the list of the four valid modes
		// rather than a parse error.
		String unknown = host.run("/hcc setmode flying");
		assertTrue(unknown.contains("[Steve] Unknown game mode. Use creative, survival, adventure or spectator."), unknown);

		host.run("join Bob", "as Bob");
		assertTrue(host.run("/hcc status").contains("[Bob] Creative access: no"));
		// Without access the setmode branch is not offered at all, so the answer is a parse error
		// rather than a refusal, and Bob's mode stays Survival.
		String hidden = host.run("/hcc setmode creative");
		assertTrue(hidden.contains("[Bob] Incorrect argument for command"), hidden);
		assertEquals(GameType.SURVIVAL, host.example.player("Bob").gameMode.getGameModeForPlayer());
	}

	@Test
	void extraSlotsOpenKeepTheirItemsAcrossSessionsAndSlot35OpensThePanel() {
		Host host = new Host();
		// The owner's rank carries the slots. The diamonds land in the first hotbar slot, row 63 of the menu.
		host.run("/hcc do give Steve diamond 5", "/hcc extraslots open");
		assertInstanceOf(ExtraInventoryMenu.class, host.example.player("Steve").containerMenu);
		// Clicking slot 63 then slot 0 moves the diamonds into the first extra slot; closing the
		// menu before the restart is what stores them.
		host.run("slot 63", "slot 0", "close");

		// Finding the diamonds after the restart shows the extra slots are kept across sessions,
		// not only held in the open menu.
		host.restart();
		host.run("/hcc extraslots open");
		String shown = host.run("show");
		assertTrue(shown.contains("slot 0: 5 minecraft:diamond"), shown);
		// Slot 35 holds the named nether star that the next steps click to open the panel.
		assertTrue(shown.contains("slot 35: 1 minecraft:nether_star \"Open the panel\""), shown);

		assertNull(Minecraft.getInstance().screen);
		// The screen is checked only after two ticks, so it need not appear on the click itself.
		host.run("slot 35", "tick 2");
		assertInstanceOf(ManagementScreen.class, Minecraft.getInstance().screen);
		host.run("close");

		// A member has no slots through the rank, and none were unlocked for them.
		host.run("join Alex", "as Alex");
		String none = host.run("/hcc extraslots open");
		assertTrue(none.contains("[Alex] You have no extra slots."), none);
		// A player with no extra slots must not be left in an extra-slot menu.
		assertFalse(host.example.player("Alex").containerMenu instanceof ExtraInventoryMenu);
	}

	@Test
	void tutorialTheBareRootAndItsAliasesAnswerByRank() {
		Host host = new Host();
		String tutorial = host.run("/hccreative tutorial");
		// The full tutorial opens with a heading and names the reader's rank; as Owner, Steve also
		// sees the owner set line with its warning.
		assertTrue(tutorial.contains("[Steve] === Hardcore Creative ===") && tutorial.contains("[Steve]  - Your rank here: Owner."), tutorial);
		assertTrue(tutorial.contains("[Steve]  /hccreative owner set  hand the world over. There is no undo"), tutorial);

		String commands = host.run("/hccreative tutorial commands");
		assertTrue(commands.contains("[Steve] === Hardcore Creative: commands ===") && commands.contains("[Steve]  /hccreative reload"), commands);
		// The commands page leaves out the rank line, which is what lets it equal the bare root's
		// answer below.
		assertFalse(commands.contains("Your rank here"), commands);
		// The bare root and both aliases list the same commands.
		assertEquals(commands, host.run("/hccreative"));
		assertEquals(commands, host.run("/hcc"));
		assertEquals(commands, host.run("/hardcorecreative"));

		// A member is shown only what they may type.
		host.run("join Alex", "as Alex");
		String member = host.run("/hcc tutorial commands");
		assertTrue(member.contains("[Alex]  /hccreative status"), member);
		// A member is told how to get access, with their own name filled into the grant command,
		// but is not shown the grant entry itself.
		assertTrue(member.contains("Ask the owner to run /hccreative grant Alex."), member);
		assertFalse(member.contains("/hccreative grant  authorize"), member);
	}

	@Test
	void theConsoleGetsTheUsageAndIsToldTheseArePlayersOnly() {
		Host host = new Host("dedicated");
		String usage = host.run("/hcc");
		// For the console the bare root answers with the usage line listing every subcommand.
		assertTrue(usage.contains("[console] Usage: /hccreative <status|setmode|extraslots|grant|revoke|panel|rank|owner|config|log|do|lang|reload|tutorial>"), usage);
		for (String command : new String[] {"/hcc status", "/hcc extraslots open", "/hcc tutorial", "/hcc panel"}) {
			String said = host.run(command);
			// Each of these needs a player, and the whole answer must be exactly this one line.
			assertEquals("[console] Only a player can use this command.\n", said, command);
		}
		// The console holds no creative of its own, so setmode is not there for it.
		assertTrue(host.run("/hcc setmode creative").contains("[console] Incorrect argument for command"));
		// A command block has no entity either, and gets the same refusal despite running at
		// gamemaster level.
		assertTrue(CommandTestSupport.fromCommandBlock(host, "hcc status").contains("Only a player can use this command."));
	}
}
