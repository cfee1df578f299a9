package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The chest panel a player without the mod gets: the player list and its pages, a player's card
 * and its actions, the settings rows, the log pages, and who is refused.
 */
class ChestPanelTest {
	private Host host;
	private SettingsFile settings;

	@AfterEach
	void putSettingsBack() {
		// Only tests that change the settings file create one; in the rest it stays null and
		// nothing is put back.
		if (settings != null) {
			settings.restore(host);
		}
	}

	/** Bob (no mod) is made an admin by Steve, the owner, with Alex (mod) and Carl (no mod) online; Bob types next. */
	private static Host withBobAdmin() {
		Host host = new Host();
		host.run("join Bob vanilla", "join Alex", "join Carl vanilla", "/hccreative rank Bob admin", "as Bob");
		return host;
	}

	/** The printed slot N of the chest shown last, without "slot N: ", or "" when it is empty. */
	static String slot(String shown, int index) {
		String prefix = "slot " + index + ": ";
		String found = "";
		for (String line : shown.lines().toList()) {
			if (line.startsWith(prefix)) {
				// Later lines overwrite earlier ones, so when the output holds several chests the
				// last one is read.
				found = line.substring(prefix.length());
			}
		}
		return found;
	}

	@Test
	void playersAreListedWithPagesPastThirtySix() {
		host = withBobAdmin();
		// Carl goes offline here so the second page can show offline players coming after online
		// ones.
		host.run("as Steve", "leave Carl");
		// Steve, Bob, Alex, Carl and 33 guests make 37 known players: one more than a page.
		for (int guest = 1; guest <= 33; guest++) {
			host.run(String.format("join Guest%02d vanilla", guest));
		}
		String shown = host.run("as Bob", "/hccreative panel", "show");
		assertTrue(shown.contains("== Hardcore Creative"), shown);
		// The header names the kind of server; only a published one has a port to show.
		assertTrue(slot(shown, 4).contains(" | Singleplayer | "), shown);
		assertTrue(slot(shown, 0).contains("\"Players\" | Everyone this world knows | 37 players"), shown);
		// Player cells run from slot 9 to 44, four rows of nine, so 36 a page: Steve, Bob, Alex
		// and Guest01 to Guest33 fill it and Carl goes to page 2.
		assertTrue(slot(shown, 9).startsWith("1 minecraft:player_head \"Steve\" | Owner | Online"), shown);
		assertTrue(slot(shown, 11).startsWith("1 minecraft:player_head \"Alex\" | Member | Online, in survival | No creative access"), shown);
		assertTrue(slot(shown, 12).contains("\"Guest01\""), shown);
		assertTrue(slot(shown, 44).contains("\"Guest33\""), shown);
		assertTrue(slot(shown, 49).contains("\"Page 1 of 2\""), shown);
		assertTrue(slot(shown, 53).contains("\"Next page\""), shown);

		// Within a rank, offline players come after online ones.
		shown = host.run("slot 53", "show");
		assertTrue(slot(shown, 9).startsWith("1 minecraft:player_head \"Carl\" | Member | Offline"), shown);
		assertFalse(slot(shown, 10).contains("player_head"), shown);
		assertTrue(slot(shown, 49).contains("\"Page 2 of 2\""), shown);
		assertFalse(slot(shown, 53).contains("Next"), shown);
		// An empty cell past the list selects nobody; previous goes back to the first page.
		shown = host.run("slot 20", "slot 45", "show");
		assertTrue(slot(shown, 9).contains("\"Steve\""), shown);
		assertTrue(slot(shown, 49).contains("\"Page 1 of 2\""), shown);
	}

	@Test
	void aPlayersCardGrantsSetsModeGivesSlotsHealsPromotesAndKillsOnASecondClick() {
		host = withBobAdmin();
		ServerPlayer alex = host.example.player("Alex");
		// Hurt first, so a heal to full health shows in the assertion.
		alex.setHealth(4.0F);
		// A shift-click acts as a plain click does.
		host.run("/hccreative panel", "slot 11 shift");
		// Five actions on Alex's card in a row; the card at slot 13 then lists what each did.
		String shown = host.run("slot 19", "slot 21", "slot 25", "slot 18", "slot 30", "show");
		assertEquals("1 minecraft:player_head \"Alex\" | VIP | Online, in creative | Has creative access | Has extra slots",
			slot(shown, 13), shown);
		assertEquals(GameType.CREATIVE, alex.gameMode.getGameModeForPlayer());
		assertEquals(20.0F, alex.getHealth());

		// Kill asks first; a click elsewhere cancels the question, the same slot twice in a row kills.
		shown = host.run("slot 26", "show");
		assertTrue(slot(shown, 26).startsWith("1 minecraft:tnt \"Confirm: Kill\""), shown);
		// The click on 13 drops the question, so this 26 only asks again.
		host.run("slot 13", "slot 26");
		assertTrue(alex.isAlive());
		// Now 26 twice in a row, which kills.
		host.run("slot 26");
		assertTrue(alex.isDeadOrDying());
		// Heal brings a dead player back first.
		host.run("slot 18");
		ServerPlayer respawned = host.example.player("Alex");
		// A respawn makes a new player object, so the old reference no longer stands for Alex.
		assertNotSame(alex, respawned);
		assertTrue(respawned.isAlive());
	}

	@Test
	void emptyingAPlayersInventoryAsksFirst() {
		host = withBobAdmin();
		host.run("as Steve", "/hccreative do give Alex diamond 5", "/hccreative do give Alex stone 7", "as Bob");
		ServerPlayer alex = host.example.player("Alex");
		String shown = host.run("/hccreative panel", "slot 11", "slot 35", "show");
		assertTrue(slot(shown, 35).startsWith("1 minecraft:tnt \"Confirm: Empty inventory\""), shown);
		// Two occupied slots: the 5 diamonds and the 7 stone.
		assertEquals(2, carried(alex));
		host.run("slot 35");
		assertEquals(0, carried(alex));
	}

	/**
	 * Counts occupied slots, not items.
	 */
	private static int carried(ServerPlayer player) {
		int stacks = 0;
		for (int index = 0; index < player.getInventory().getContainerSize(); index++) {
			stacks += player.getInventory().getItem(index).isEmpty() ? 0 : 1;
		}
		return stacks;
	}

	@Test
	void settingsRowsChangeTheServerSettingsAndPage() throws IOException {
		host = new Host();
		// Created before any change, so the after-each hook can put the file back.
		settings = new SettingsFile();
		// Bob is made an owner, as only the owner rank has the settings tab.
		host.run("join Bob vanilla", "/hccreative owner add Bob", "as Bob");
		String shown = host.run("/hccreative config", "slot 1", "slot 12", "show");
		assertTrue(ModConfig.is(Setting.SURVIVAL_ON_LOGIN));
		// The change reaches the file on disk too, not only the settings in memory.
		assertTrue(Files.readString(ConfigStore.file()).contains("survivalOnLogin=true"));
		assertTrue(slot(shown, 12).contains("\"Survival on login: On\""), shown);

		// A critical row needs a second click on it.
		shown = host.run("slot 15", "show");
		assertTrue(slot(shown, 15).startsWith("1 minecraft:tnt"), shown);
		assertFalse(ModConfig.is(Setting.GRANT_ON_FIRST_JOIN));
		// The second click on the same row is what carries out the change.
		host.run("slot 15");
		assertTrue(ModConfig.is(Setting.GRANT_ON_FIRST_JOIN));

		shown = host.run("slot 53", "show");
		assertTrue(slot(shown, 49).contains("\"Page 2 of 2\""), shown);
		assertTrue(slot(shown, 45).contains("\"Previous page\""), shown);
		assertTrue(slot(shown, 9).contains("\"Log joins and leaves: Off\""), shown);
		host.run("slot 9");
		assertTrue(ModConfig.is(Setting.LOG_JOINS));
	}

	@Test
	void theLogOpensOnItsLastPageAndCanBeFollowed() {
		host = withBobAdmin();
		// Cleared first so the log holds exactly the 40 join entries.
		host.run("as Steve", "/hccreative log clear");
		// Every first join writes an entry: 40 entries, one more page than 36.
		for (int guest = 1; guest <= 40; guest++) {
			host.run(String.format("join Guest%02d vanilla", guest));
		}
		String shown = host.run("as Bob", "/hccreative panel", "slot 2", "show");
		assertTrue(slot(shown, 49).contains("\"Page 2 of 2\""), shown);
		assertFalse(slot(shown, 53).contains("Next"), shown);
		// 40 entries make 36 on page 1 and 4 on page 2, in slots 9 to 12, so the newest, Guest40,
		// is at 12.
		assertEquals("1 minecraft:paper \"0s ago\" | server rank Guest40: Member on arrival", slot(shown, 12), shown);
		shown = host.run("slot 45", "show");
		assertTrue(slot(shown, 9).contains("| server rank Guest01: Member on arrival"), shown);
		assertTrue(slot(shown, 49).contains("\"Page 1 of 2\""), shown);
		assertTrue(slot(shown, 47).startsWith("1 minecraft:lever \"Follow: Off\""), shown);

		// Bob follows, then Steve acts, and the new entry reaches Bob's chat.
		String said = host.run("slot 47", "as Steve", "/hccreative grant Alex");
		assertTrue(said.contains("[Bob] Following the action log."), said);
		assertTrue(said.contains("[Bob] 0s Steve access Alex: granted"), said);
	}

	@Test
	void whoMayNotOpenOrActIsRefused() {
		host = withBobAdmin();
		String said = host.run("as Carl", "/hccreative panel", "show");
		assertTrue(said.contains("[Carl] Your rank does not let you open the Hardcore Creative panel."), said);
		assertTrue(said.contains("Nothing open."), said);

		// An admin has no settings tab, and the owner's card is read-only to him.
		String shown = host.run("as Bob", "/hccreative config", "slot 1", "slot 9", "slot 26", "slot 26", "show");
		assertFalse(slot(shown, 1).contains("Settings"), shown);
		assertTrue(slot(shown, 13).contains("\"Steve\""), shown);
		assertTrue(slot(shown, 22).contains("\"Read-only\" | Their rank is as high as yours, or higher."), shown);
		// Two clicks on kill at slot 26 leave the owner alive, his card being read-only to an
		// admin.
		assertTrue(host.example.player("Steve").isAlive());

		// With the chest panel switched off, a player without the mod gets nothing.
		host.run("close", "as Steve");
		// Created before the change, so the after-each hook switches the chest panel back on.
		settings = new SettingsFile();
		settings.set(host, "chestPanelForVanillaClients=false");
		said = host.run("as Bob", "/hccreative panel", "show");
		assertTrue(said.contains("[Bob] Your client does not have Hardcore Creative installed, and the chest panel is switched off on this server."), said);
		assertTrue(said.contains("Nothing open."), said);
	}
}
