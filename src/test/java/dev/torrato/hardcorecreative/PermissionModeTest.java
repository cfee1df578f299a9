package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.util.ModeUtils;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PermissionModeTest {
	/** The settings and the worlds' outside copies start afresh, whatever other test classes left. */

	private Host host;
	private SettingsFile settings;

	@AfterEach
	void putSettingsBack() {
		// Only one test here makes a SettingsFile, so the other leaves nothing to restore.
		if (settings != null) {
			settings.restore(host);
		}
	}

	@Test
	void ownerSetsModesOfPlayersOnlineAndOffline() {
		host = new Host();
		String said = host.run("join Alex", "join Bob", "/hccreative do creative Alex", "/hccreative do adventure Bob");
		assertEquals("creative", mode("Alex"));
		assertEquals("adventure", mode("Bob"));
		assertTrue(said.contains("[Steve] Alex entered creative by Steve."), said);

		// Offline, the mode waits for the next join; the example keeps a player's own mode meanwhile.
		said = host.run("leave Alex", "leave Bob", "/hccreative do survival Alex", "/hccreative do creative Bob");
		assertTrue(said.contains("[Steve] Alex is offline; this takes effect when they next join."), said);
		assertTrue(said.contains("[Steve] Bob is offline; this takes effect when they next join."), said);
		// The queued modes are applied once the players join and ticks pass.
		host.run("join Alex", "join Bob", "tick 2");
		assertEquals("survival", mode("Alex"));
		assertEquals("creative", mode("Bob"));
	}

	@Test
	void adventureAndSpectatorFollowTheirSetting() {
		host = new Host();
		settings = new SettingsFile();
		host.run("join Alex");
		settings.set(host, "allowAdventureAndSpectator=false");
		// Spectator is refused while creative still goes through.
		String said = host.run("/hccreative do spectator Alex", "/hccreative do creative Alex");
		assertTrue(said.contains("[Steve] Adventure and spectator are switched off on this server."), said);
		assertEquals("creative", mode("Alex"));
		// A player's own switch, by setmode or the game mode switcher, follows it too.
		said = host.run("/hccreative setmode spectator");
		assertTrue(said.contains("[Steve] Adventure and spectator are turned off here."), said);
		assertEquals("survival", mode("Steve"));
	}

	private String mode(String name) {
		return ModeUtils.modeName(host.example.player(name));
	}
}
