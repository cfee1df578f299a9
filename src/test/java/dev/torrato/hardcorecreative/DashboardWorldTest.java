package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.log.LogPolicy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		Host host = opened();
		// Pinning the owner by name shows at once, and Revert throws it away.
		int[] name = at(host.run("show"), "Owner name", 40);
		String shown = host.run("click " + name[0] + " " + (name[1] + 6), "type Steve", "tick 1", "show");
		assertTrue(shown.contains("The owner is fixed in the settings.") && shown.contains("Unsaved changes"), shown);
		click(host, "Settings", 40);
		click(host, "Revert", 300);
		assertFalse(host.run("show").contains("Unsaved changes"));
		assertEquals("", ModConfig.current().serverOwnerName());

		// A row of the settings list flips its setting, and Save sends it.
		boolean before = ModConfig.is(Setting.SURVIVAL_ON_LOGIN);
		click(host, "Survival on login", 40);
		String said = click(host, "Save", 300);
		assertTrue(said.contains("[Steve] Hardcore Creative settings saved."), said);
		assertEquals(!before, ModConfig.is(Setting.SURVIVAL_ON_LOGIN));
		assertTrue(host.run("show").contains("Saved"));

		// A preset tile only stages its settings until they are saved.
		click(host, "World", 40);
		click(host, "LAN game", 40);
		assertTrue(host.run("show").contains("Unsaved changes"));
		assertNull(ModConfig.current().preset());
		click(host, "Settings", 40);
		click(host, "Save", 300);
		assertEquals(ConfigPreset.LAN, ModConfig.current().preset());
	}

	@Test
	void activityWindowReadsSearchesFollowsAndWritesTheLog() {
		Host host = opened("join Alex", "join Bob", "/hccreative grant Alex", "/hccreative rank Bob moderator");
		click(host, "Activity", 0);
		String shown = host.run("show");
		assertTrue(shown.contains("Steve access Alex: granted") && shown.contains("Steve rank Bob: Moderator"), shown);

		// Following brings new entries live, even those that change nothing on the panel.
		click(host, "Follow", 40);
		assertTrue(ActionLog.isFollowing(host.example.player("Steve").getUUID()));
		host.run("as Bob", "/hccreative panel", "as Steve", "tick 3");
		assertTrue(host.run("show").contains("Bob panel: opened"));
		String said = click(host, "Write", 40);
		assertTrue(said.contains("[Steve] Wrote "), said);

		click(host, "Search the log", 40);
		shown = host.run("type granted", "tick 3", "show");
		assertTrue(shown.contains("Steve access Alex: granted"), shown);
		assertFalse(shown.contains("Bob panel: opened") || shown.contains("rank Bob"), shown);

		// The log settings are saved as soon as a row is clicked.
		LogPolicy policy = ModConfig.current().log().policy();
		click(host, "Log settin", 40);
		said = click(host, "Write the file", 40);
		assertTrue(said.contains("[Steve] Hardcore Creative settings saved."), said);
		assertNotEquals(policy, ModConfig.current().log().policy());
		click(host, "Activity", 0);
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
