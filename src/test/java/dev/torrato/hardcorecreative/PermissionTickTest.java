/*
 * Tests that creative is taken away on the tick when the conditions for it stop holding. The
 * conditions are access being switched off, the world not being hardcore while hardcore worlds
 * only is set, and no owner being online when one is required. Each test takes its own Host and
 * settings snapshot, and the settings are written back after it. Modes are read by player name
 * through ModeUtils.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.util.ModeUtils;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PermissionTickTest {
	/** The settings and the worlds' outside copies start afresh, whatever other test classes left. */

	private Host host;
	private SettingsFile settings;

	@AfterEach
	void putSettingsBack() {
		settings.restore(host);
	}

	@Test
	void creativeIsTakenWhenAccessIsOffOrTheWorldIsNotHardcore() {
		host = new Host();
		settings = new SettingsFile();
		// Steve, Alex and Bob are all put in creative, Alex and Bob through their own grants.
		host.run("join Alex", "join Bob", "/hccreative grant Alex", "/hccreative grant Bob", "/hccreative setmode creative",
			"as Alex", "/hccreative setmode creative", "as Bob", "/hccreative setmode creative", "as Steve");

		// The reload's output and the following ticks' output are joined, so the notices are found
		// whichever of the two printed them.
		String said = settings.set(host, "allowCreativeAccess=false") + host.run("tick 2");
		assertTrue(said.contains("[Alex] Creative is turned off here, so you are back in survival."), said);
		assertTrue(said.contains("[Bob] Creative is turned off here, so you are back in survival."), said);
		assertEquals("survival", mode("Alex"));
		assertEquals("survival", mode("Bob"));
		// The owner keeps creative, and a mode given on purpose afterwards is not undone.
		assertEquals("creative", mode("Steve"));
		// Alex is made creative again by Steve's command and stays that way over three ticks.
		// Bob's own setmode is refused and prints no confirmation.
		said = host.run("/hccreative do creative Alex", "tick 3", "as Bob", "/hccreative setmode creative");
		assertEquals("creative", mode("Alex"));
		assertEquals("survival", mode("Bob"));
		assertFalse(said.contains("[Bob] Game mode set to Creative."), said);

		host.run("as Steve");
		// Access is back on, but only for hardcore worlds, and the world is still hardcore.
		settings.set(host, "allowCreativeAccess=true", "hardcoreWorldsOnly=true");
		host.run("as Bob", "/hccreative setmode creative", "tick 2");
		assertEquals("creative", mode("Bob"));
		// Clears the hardcore flag directly on the world data, so the next ticks see a
		// non-hardcore world.
		host.example.server().getWorldData().setHardcore(false);
		said = host.run("tick 2");
		assertTrue(said.contains("[Alex] Creative is only allowed in hardcore worlds, so you are back in survival."), said);
		assertTrue(said.contains("[Bob] Creative is only allowed in hardcore worlds, so you are back in survival."), said);
		assertEquals("survival", mode("Bob"));
	}

	@Test
	void creativeIsTakenWhileNoOwnerIsOnline() {
		// The dedicated host has its console, so the owner can be a joining player.
		host = new Host("dedicated");
		settings = new SettingsFile();
		// With first_join, Alex, who joins first, becomes the owner. Bob and Carl are granted and
		// switch to creative.
		host.run("as console", "/hccreative owner mode first_join", "join Alex", "join Bob", "join Carl",
			"/hccreative grant Bob", "/hccreative grant Carl", "as Bob", "/hccreative setmode creative",
			"as Carl", "/hccreative setmode creative", "as console");
		settings.set(host, "requireOwnerOnline=true");
		// The owner is online, so Bob keeps creative.
		host.run("tick 2");
		assertEquals("creative", mode("Bob"));

		// Once Alex leaves, the next ticks put both granted players back in survival.
		String said = host.run("leave Alex", "tick 2");
		assertTrue(said.contains("[Bob] Creative needs the owner online, so you are back in survival."), said);
		assertTrue(said.contains("[Carl] Creative needs the owner online, so you are back in survival."), said);
		assertEquals("survival", mode("Carl"));
		// With the owner back, Bob's own switch to creative works again.
		host.run("join Alex", "tick 2", "as Bob", "/hccreative setmode creative");
		assertEquals("creative", mode("Bob"));
	}

	private String mode(String name) {
		return ModeUtils.modeName(host.example.player(name));
	}
}
