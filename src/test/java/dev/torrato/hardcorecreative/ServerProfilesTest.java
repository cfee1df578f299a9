/*
 * Tests the saved settings profiles. Opening a world to LAN saves the current settings as the
 * singleplayer profile and loads the LAN profile. At start, a profile file newer than the settings
 * file wins. Each test snapshots the shared settings file and writes it back afterwards.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.permission.OwnerMode;
import dev.torrato.hardcorecreative.permission.Rank;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServerProfilesTest {
	/** The settings and the worlds' outside copies start afresh, whatever other test classes left. */

	private Host host;
	private SettingsFile settings;

	@AfterEach
	void putSettingsBack() {
		settings.restore(host);
	}

	@Test
	void openingToLanSavesTheSingleplayerProfileAndLoadsTheLanOne() throws IOException {
		host = new Host();
		settings = new SettingsFile();
		// Makes the singleplayer settings differ from the LAN profile in a way that can be checked
		// after the switch.
		settings.set(host, "notifyOwnerOnCreative=false");

		// An unknown profile name is refused first. Then "lan" opens the world and a tick lets the
		// switch happen.
		String said = host.run("/hccreative config profile load nowhere", "lan", "tick 1");
		assertTrue(said.contains("[Steve] There is no profile called nowhere."), said);
		assertTrue(said.contains("[Steve] Hardcore Creative: this world is now Open to LAN on port 25565, and your saved Open to LAN settings were loaded."), said);
		assertEquals(ServerKind.LAN, ServerContext.current());
		assertEquals(Rank.VIP, ModConfig.lanGuestRank());
		assertTrue(ModConfig.is(Setting.NOTIFY_OWNER_ON_CREATIVE));
		// The settings the world had before are kept as its singleplayer profile.
		ModSettings solo = ModConfig.parse(ServerProfiles.file(ConfigPreset.SINGLEPLAYER));
		// The saved singleplayer profile keeps notifications off and member as the guest rank.
		assertFalse(solo.is(Setting.NOTIFY_OWNER_ON_CREATIVE));
		assertEquals(Rank.MEMBER, solo.lanGuestRank());

		said = host.run("join Alex");
		// Alex now joins as a LAN guest and starts at the LAN profile's VIP rank.
		assertTrue(said.contains("[Alex]  - Your rank here: VIP."), said);
	}

	@Test
	void aProfileNewerThanTheSettingsFileIsLoadedWhenTheWorldStarts() throws IOException {
		host = new Host();
		settings = new SettingsFile();
		Path solo = ServerProfiles.file(ConfigPreset.SINGLEPLAYER);
		// The edits are made while the world is stopped, so they are what the restart reads.
		host.restart(() -> {
			try {
				// Turns AUTO into FIRST_JOIN in the profile. This depends on the file holding
				// exactly the line "ownerMode=AUTO" with newlines around it.
				Files.writeString(solo, Files.readString(solo).replace("\nownerMode=AUTO\n", "\nownerMode=FIRST_JOIN\n"));
				// Dates the settings file 60,000 ms before the profile's save time, so the profile
				// counts as newer when the world starts.
				Files.setLastModifiedTime(ConfigStore.file(), FileTime.fromMillis(ServerProfiles.savedAt(ConfigPreset.SINGLEPLAYER) - 60_000));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// The running settings took the profile's FIRST_JOIN, and the profile file itself still
		// says so.
		assertEquals(OwnerMode.FIRST_JOIN, ModConfig.current().ownerMode());
		assertEquals(OwnerMode.FIRST_JOIN, ModConfig.parse(solo).ownerMode());
	}
}
