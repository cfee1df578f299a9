/*
 * Tests what happens to game modes and creative access when players log in under various settings.
 * Before each test, a fresh Host is started and the settings file is snapshotted, and after each
 * the file is written back. Modes set while a player is offline wait for the next join. "tick 2"
 * lets the login handling finish before the modes are read.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.util.ModeUtils;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PermissionLoginTest {
	/** The settings and the worlds' outside copies start afresh, whatever other test classes left. */

	private Host host;
	private SettingsFile settings;

	/**
	 * The snapshot must be taken after the host has started, because SettingsFile reads the file
	 * the host creates.
	 */
	@BeforeEach
	void start() {
		host = new Host();
		settings = new SettingsFile();
	}

	@AfterEach
	void putSettingsBack() {
		settings.restore(host);
	}

	@Test
	void creativeComesBackAtLoginOnlyWhileRestoreIsOn() {
		// Both players are offline when Alex is queued for creative and Bob for survival. Bob was
		// creative before he left.
		host.run("join Alex", "join Bob", "/hccreative do creative Bob", "leave Alex", "leave Bob",
			"/hccreative do creative Alex", "/hccreative do survival Bob");
		settings.set(host, "autoRestoreCreativeOnLogin=false");
		// The two ticks let login handling run before the modes are checked.
		host.run("join Alex", "join Bob", "tick 2");
		// The wish for creative waits; taking creative away does not depend on the setting.
		assertEquals("survival", mode("Alex"));
		assertEquals("survival", mode("Bob"));
	}

	@Test
	void survivalOnLoginTakesCreativeButLeavesOtherModes() {
		host.run("join Alex", "join Bob", "/hccreative grant Alex", "as Alex", "/hccreative setmode creative",
			"as Steve", "/hccreative do spectator Bob", "leave Alex", "leave Bob");
		// Alex left in creative with a grant, and Bob left in spectator.
		settings.set(host, "survivalOnLogin=true");
		host.run("join Alex", "join Bob", "tick 2");
		assertEquals("survival", mode("Alex"));
		assertEquals("spectator", mode("Bob"));
		// Still authorized: only the mode was reset.
		assertTrue(PermissionService.get().isAuthorized(host.example.player("Alex")));
	}

	@Test
	void firstJoinGrantsNewcomersOnly() {
		// Alex joins once before the setting is on, so he is not a newcomer later.
		host.run("join Alex", "leave Alex");
		settings.set(host, "grantAccessOnFirstJoin=true");
		// Carl and Dana join for the first time with the setting on. Alex is returning.
		String said = host.run("join Carl", "join Dana", "join Alex", "as Carl", "/hccreative status");
		assertTrue(said.contains("[Carl] Creative access: yes"), said);
		assertTrue(PermissionService.get().isAuthorized(host.example.player("Dana")));
		assertFalse(PermissionService.get().isAuthorized(host.example.player("Alex")));
	}

	@Test
	void theHostIsAuthorizedWhileTheSettingSaysSo() {
		// Steve hands the world to Alex and is made a member, so only being the host can still authorize him.
		host.run("join Alex", "join Bob", "/hccreative owner set Alex", "as Alex", "/hccreative rank Steve member");
		// The same service instance is kept across the reload below, so the change must come from
		// reading the setting again.
		PermissionService service = PermissionService.get();
		assertTrue(service.isAuthorized(host.example.player("Steve")));
		assertFalse(service.isAuthorized(host.example.player("Bob")));

		// The reload is typed as Alex, the last player selected, so the reply is addressed to him.
		String said = settings.set(host, "autoAuthorizeSingleplayerOwner=false");
		assertTrue(said.contains("[Alex] Settings read again from"), said);
		assertFalse(service.isAuthorized(host.example.player("Steve")));
		assertFalse(service.isAuthorized(host.example.player("Bob")));
	}

	private String mode(String name) {
		return ModeUtils.modeName(host.example.player(name));
	}
}
