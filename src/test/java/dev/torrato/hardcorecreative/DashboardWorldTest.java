package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.log.LogPolicy;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The dashboard's World and Activity windows as Steve, the owner, uses them. */
class DashboardWorldTest {
	@BeforeAll
	static void guideAlreadySeen() {
		Host.guideAlreadySeen();
	}

	@Test
	void worldWindowStagesEditsThenSavesOrRevertsThem() {
		Host host = Host.opened();
		// Pinning the owner by name shows at once, and Revert throws it away.
		int[] name = Host.at(host.run("show"), "Owner name", 40);
		// The click lands 6 px below the label, on the field under it.
		String shown = host.run("click " + name[0] + " " + (name[1] + 6), "type Steve", "tick 1", "show");
		assertTrue(shown.contains("The owner is fixed in the settings.") && shown.contains("Unsaved changes"), shown);
		host.click("Settings", 40);
		host.click("Revert", 300);
		assertFalse(host.run("show").contains("Unsaved changes"));
		// The pinned name was never saved, so the settings still hold no owner name.
		assertEquals("", ModConfig.current().serverOwnerName());

		// A row of the settings list flips its setting, and Save sends it.
		boolean before = ModConfig.is(Setting.SURVIVAL_ON_LOGIN);
		host.click("Survival on login", 40);
		String said = host.click("Save", 300);
		assertTrue(said.contains("[Steve] Hardcore Creative settings saved."), said);
		assertEquals(!before, ModConfig.is(Setting.SURVIVAL_ON_LOGIN));
		assertTrue(host.run("show").contains("Saved"));

		// A preset tile only stages its settings until they are saved.
		host.click("World", 40);
		host.click("LAN game", 40);
		assertTrue(host.run("show").contains("Unsaved changes"));
		// The tile has only staged its settings, so no preset is stored until Save.
		assertNull(ModConfig.current().preset());
		host.click("Settings", 40);
		host.click("Save", 300);
		assertEquals(ConfigPreset.LAN, ModConfig.current().preset());
	}

	@Test
	void activityWindowReadsSearchesFollowsAndWritesTheLog() {
		Host host = Host.opened("join Alex", "join Bob", "/hccreative grant Alex", "/hccreative rank Bob moderator");
		host.click("Activity", 0);
		String shown = host.run("show");
		assertTrue(shown.contains("Steve access Alex: granted") && shown.contains("Steve rank Bob: Moderator"), shown);

		// Following brings new entries live, even those that change nothing on the panel.
		host.click("Follow", 40);
		assertTrue(ActionLog.isFollowing(host.example.player("Steve").getUUID()));
		// Bob opening the panel changes nothing on Steve's screen; only Follow brings this entry
		// to his log.
		host.run("as Bob", "/hccreative panel", "as Steve", "tick 3");
		assertTrue(host.run("show").contains("Bob panel: opened"));
		// Editing a setting leaves the entries that came live.
		host.click("Settings", 40);
		host.click("Survival on login", 40);
		assertTrue(host.run("show").contains("Bob panel: opened"));
		host.click("Revert", 300);
		host.click("World", 40);
		// The dock brings the Activity window back in front.
		host.click("Activity", 0);
		host.click("Activity", 0);
		String said = host.click("Write", 40);
		assertTrue(said.contains("[Steve] Wrote "), said);

		host.click("Search the log", 40);
		shown = host.run("type granted", "tick 3", "show");
		assertTrue(shown.contains("Steve access Alex: granted"), shown);
		assertFalse(shown.contains("Bob panel: opened") || shown.contains("rank Bob"), shown);

		// The log settings are saved as soon as a row is clicked.
		LogPolicy policy = ModConfig.current().log().policy();
		host.click("Log settin", 40);
		said = host.click("Write the file", 40);
		assertTrue(said.contains("[Steve] Hardcore Creative settings saved."), said);
		assertNotEquals(policy, ModConfig.current().log().policy());
		// Closes the Activity window for the tests that follow.
		host.click("Activity", 0);
	}
}
