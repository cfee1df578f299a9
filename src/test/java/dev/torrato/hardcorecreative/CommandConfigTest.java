/*
 * Drives the panel, lang, config and reload commands, under both /hccreative and /hcc, through a
 * Host that replays typed lines and collects each player's chat. Steve types unless an "as" line
 * hands the keyboard to someone else, and "join X vanilla" brings in a client without the mod.
 * Checks read the client screen, the player's open container, ModConfig and the settings file on
 * disk. The language, preset and rank live in ModConfig and in that file, not in the Host, so
 * tests that change them set them back before they end.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.client.ManagementScreen;
import dev.torrato.hardcorecreative.i18n.Language;
import dev.torrato.hardcorecreative.menu.ChestPanelMenu;
import dev.torrato.hardcorecreative.permission.Rank;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Opening the panel, and the settings: lang, config preset|backup|restore|undo|where|profile, reload. */
class CommandConfigTest {
	@Test
	void panelAndConfigOpenTheDashboardOrTheChestByClientAndRank() {
		// Steve has the mod, so his commands open the dashboard screen on the client rather than a
		// chest.
		Host host = new Host();
		host.run("tick");
		// Nothing is open after a plain tick, so the screens asserted below come from the commands
		// alone.
		assertNull(Minecraft.getInstance().screen);
		// The screen is checked only after a tick, as the give chest in ChestPanelItemsTest is
		// opened only once its request has crossed over.
		host.run("/hccreative panel", "tick");
		assertInstanceOf(ManagementScreen.class, Minecraft.getInstance().screen);
		host.run("close");
		assertNull(Minecraft.getInstance().screen);
		host.run("/hcc config", "tick");
		assertInstanceOf(ManagementScreen.class, Minecraft.getInstance().screen);
		host.run("close");

		// A client without the mod gets the chest panel.
		host.run("join Bob vanilla", "/hcc rank Bob moderator", "as Bob", "/hcc panel");
		// Bob's client lacks the mod, so no client screen is involved; his server-side container
		// menu becomes the chest panel instead.
		assertInstanceOf(ChestPanelMenu.class, host.example.player("Bob").containerMenu);
		// The printout starts with the chest title line, and slot 0 is the Players tab.
		assertTrue(host.run("show").contains("== Hardcore Creative\nslot 0: 1 minecraft:player_head \"Players\""));
		host.run("close", "/hcc config");
		assertInstanceOf(ChestPanelMenu.class, host.example.player("Bob").containerMenu);

		host.run("join Alex", "as Alex");
		String member = host.run("/hcc panel", "/hcc config");
		// A member gets the same refusal once for each of the two commands, hence the repeat.
		assertEquals("[Alex] Your rank does not let you open the Hardcore Creative panel.\n".repeat(2), member);
	}

	@Test
	void langSwitchesTheLanguageForThoseWhoMayChangeSettings() throws IOException {
		Host host = new Host();
		host.fresh();
		String list = host.run("/hcc lang");
		// The current language is marked with an asterisk; the others are indented by the same
		// width.
		assertTrue(list.contains("[Steve] Language: en_us (English)\n") && list.contains("[Steve]  * en_us  English\n")
			&& list.contains("[Steve]    fr_fr  Français\n"), list);

		// The short code "fr" resolves to fr_fr, and the change is written to the settings file as
		// well as to ModConfig.
		assertEquals("[Steve] Language set to Français (fr_fr).\n", host.run("/hcc lang fr"));
		assertEquals(Language.FRENCH, ModConfig.current().language());
		assertTrue(Files.readString(ConfigStore.file()).contains("\nlanguage=fr_fr\n"));
		assertTrue(host.run("/hcc lang").contains("[Steve]  * fr_fr  Français\n"));
		assertEquals("[Steve] Language set to Automatic, so each client follows its own Minecraft language.\n", host.run("/hcc lang auto"));
		assertEquals(Language.AUTO, ModConfig.current().language());

		// A moderator may act on players but not change settings; a member does not see lang at all.
		host.run("join Bob vanilla", "/hcc rank Bob moderator", "join Alex", "as Bob");
		// A moderator sees lang but is refused with a reason, because changing the language counts
		// as a settings change.
		assertEquals("[Bob] Changing the language is a settings change, and your rank does not carry that.\n", host.run("/hcc lang de"));
		// A member gets a parse error instead, since the lang branch is not offered to him at all.
		assertTrue(host.run("as Alex", "/hcc lang de").contains("[Alex] Incorrect argument for command"));
		assertEquals("Command blocks cannot use this command.", CommandTestSupport.fromCommandBlock(host, "hcc lang de"));
		// The language stays Automatic, so none of the three refused attempts changed anything.
		assertEquals(Language.AUTO, ModConfig.current().language());

		// English is set back, since the language outlives this test in ModConfig and the file.
		host.run("as Steve", "/hcc lang en_us");
		assertEquals(Language.ENGLISH, ModConfig.current().language());
	}

	@Test
	void presetsUndoBackupsAndWhereTheyLive() {
		Host host = new Host();
		host.fresh();
		String presets = host.run("/hcc config preset");
		assertTrue(presets.contains("[Steve]   solo - Singleplayer.") && presets.contains("[Steve]   lan - LAN game.")
			&& presets.contains("[Steve]   server - Dedicated server."), presets);

		assertEquals(Rank.MEMBER, ModConfig.lanGuestRank());
		assertTrue(host.run("/hcc config preset lan").contains("[Steve] Settings set to the LAN game preset."));
		// The LAN preset raises the guest rank from Member to VIP.
		assertEquals(Rank.VIP, ModConfig.lanGuestRank());
		// Its guests arrive as VIP, and the owner is told who joined.
		assertTrue(host.run("join Alex").contains("[Steve] Alex joined as VIP."));
		assertEquals("[Steve] Settings put back to what they were before the last change.\n", host.run("/hcc config undo"));
		// Undo brings back the state before the preset, so the guest rank is Member again.
		assertEquals(Rank.MEMBER, ModConfig.lanGuestRank());

		assertEquals("[Steve] Settings saved as mine. /hccreative config restore mine puts them back.\n", host.run("/hcc config backup mine"));
		host.run("/hcc lang fr");
		assertEquals("[Steve] Settings restored from mine.\n", host.run("/hcc config restore mine"));
		// Restoring the copy named mine undoes the switch to French made after it was saved.
		assertEquals(Language.ENGLISH, ModConfig.current().language());

		String where = host.run("/hcc config where");
		assertTrue(where.contains("[Steve] Settings in use: " + ConfigStore.file() + "\n"), where);
		assertTrue(where.contains("[Steve] Previous version: " + ConfigStore.sidecar() + "\n"), where);
		assertTrue(where.contains("[Steve] Saved copies: mine\n"), where);

		assertEquals("[Steve] There is no saved copy called ghost.\n", host.run("/hcc config restore ghost"));
		assertEquals("[Steve] There is no preset called nope. Try /hccreative config preset for the list.\n", host.run("/hcc config preset nope"));
	}

	@Test
	void undoOrLanAfterTheServerPresetStaysAfterAReload() {
		Host host = new Host();
		SettingsFile settings = new SettingsFile();
		// The server preset stops sharing, so the settings move to this installation's own file.
		host.run("/hcc config preset lan", "/hcc config preset server");
		// Undo after the server preset returns to LAN, and the reload shows that the undone state
		// was written where the reload reads it.
		assertEquals("[Steve] Settings put back to what they were before the last change.\n", host.run("/hcc config undo"));
		host.run("/hcc reload");
		assertEquals(ConfigPreset.LAN, ModConfig.current().preset());

		host.run("/hcc config preset server", "/hcc config preset lan", "/hcc reload");
		assertEquals(ConfigPreset.LAN, ModConfig.current().preset());
		// Puts the settings captured at the start of this test back.
		settings.restore(host);
	}

	@Test
	void reloadReadsTheSettingsFileAgain() throws IOException {
		Host host = new Host();
		host.fresh();
		Path file = ConfigStore.file();
		// Only the file is edited here, so ModConfig keeps English until the reload below reads
		// the file again.
		Files.writeString(file, Files.readString(file).replace("\nlanguage=en_us\n", "\nlanguage=de_de\n"));
		assertEquals(Language.ENGLISH, ModConfig.current().language());
		assertEquals("[Steve] Settings read again from " + file + ".\n", host.run("/hccreative reload"));
		assertEquals(Language.GERMAN, ModConfig.current().language());

		// Reloading is the owner's: an admin does not see it, nor does a command block.
		host.run("join Alex", "/hcc rank Alex admin", "as Alex");
		// Reload and where are the owner's, so to an admin they do not exist and typing them is a
		// parse error.
		assertTrue(host.run("/hcc reload").contains("[Alex] Incorrect argument for command"));
		assertTrue(host.run("/hcc config where").contains("[Alex] Incorrect argument for command"));
		assertTrue(CommandTestSupport.fromCommandBlock(host, "hcc reload").startsWith("Incorrect argument for command"));
		host.run("as Steve", "/hcc lang en");
	}

	@Test
	void theDedicatedConsoleManagesTheSettings() throws IOException {
		// The dedicated host types as the server console, which may do everything the owner may.
		Host host = new Host("dedicated");
		host.fresh();
		Path file = ConfigStore.file();
		Files.writeString(file, Files.readString(file).replace("\nlanguage=en_us\n", "\nlanguage=es_es\n"));
		assertEquals("[console] Settings read again from " + file + ".\n", host.run("/hcc reload"));
		assertEquals(Language.SPANISH, ModConfig.current().language());
		assertEquals("[console] Language set to English (en_us).\n", host.run("/hcc lang en"));
		assertTrue(host.run("/hcc config where").contains("[console] Settings in use: " + file + "\n"));
		// Config opens a panel, and the console has no screen or container to show one in.
		assertEquals("[console] Only a player can use this command.\n", host.run("/hcc config"));
	}

	@Test
	void oneProfilePerKindOfWorldSwitchedWhenOpenedToLan() {
		Host host = new Host();
		host.fresh();
		String solo = host.run("/hcc config profile");
		assertTrue(solo.contains("[Steve] This world is Singleplayer, so it uses the Singleplayer profile.\n"), solo);
		// A profile that was never saved is listed with the preset it would start from.
		assertTrue(solo.contains("[Steve]   lan - not saved yet; the LAN game preset is used instead.\n"), solo);
		assertEquals("[Steve] The LAN game profile has not been saved yet. /hccreative config preset lan applies the preset it starts from.\n",
			host.run("/hcc config profile load lan"));
		assertEquals("[Steve] There is no profile called moon.\n", host.run("/hcc config profile load moon"));

		// Opening to LAN saves the singleplayer profile and brings in the LAN one, made from its preset.
		String lan = host.run("lan", "tick");
		assertTrue(lan.contains("[Steve] Hardcore Creative: this world is now Open to LAN"), lan);
		assertEquals(Rank.VIP, ModConfig.lanGuestRank());
		// Opening to LAN saved the singleplayer profile and created the LAN one.
		assertTrue(ServerProfiles.exists(ConfigPreset.SINGLEPLAYER) && ServerProfiles.exists(ConfigPreset.LAN));
		assertTrue(host.run("/hcc config profile").contains("[Steve] This world is Open to LAN, so it uses the LAN game profile.\n"));

		assertEquals("[Steve] Saved these settings as the LAN game profile, at " + ServerProfiles.file(ConfigPreset.LAN) + ".\n",
			host.run("/hcc config profile save"));
		// Loading the solo profile works while the world stays open to LAN, and it brings back its
		// Member guest rank.
		assertEquals("[Steve] Settings loaded from the Singleplayer profile.\n", host.run("/hcc config profile load solo"));
		assertEquals(Rank.MEMBER, ModConfig.lanGuestRank());
	}
}
