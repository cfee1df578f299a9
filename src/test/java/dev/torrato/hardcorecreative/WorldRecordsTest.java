package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.data.AuthorizedPlayersSavedData;
import dev.torrato.hardcorecreative.data.PlayerCreativeState;
import dev.torrato.hardcorecreative.data.PlayerRanksSavedData;
import dev.torrato.hardcorecreative.data.WorldData;
import dev.torrato.hardcorecreative.net.SetupPayload;
import dev.torrato.hardcorecreative.permission.Rank;

import host.Example;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldRecordsTest {
	/** The settings and the worlds' outside copies start afresh, whatever other test classes left. */

	private static final UUID ALEX = Example.profile("Alex").id();
	private static final UUID BOB = Example.profile("Bob").id();

	private Host host;
	private SettingsFile settings;

	/**
	 * Runs even after a failed test. Only the erase test sets settings, because it deletes the
	 * settings file; the other test leaves it null.
	 */
	@AfterEach
	void putSettingsBack() {
		if (settings != null) {
			settings.restore(host);
		}
	}

	@Test
	void recordsComeBackFromTheCopyOutsideTheSave() throws IOException {
		host = new Host();
		host.run("join Alex", "join Bob", "/hccreative grant Alex", "/hccreative rank Bob vip",
			"/hccreative do creative Alex", "leave Alex");
		host.restart();
		Path outside = WorldData.externalFile();
		assertTrue(outside.startsWith(DataHome.root()) && Files.isRegularFile(outside), String.valueOf(outside));

		// The world loses its own records: the data folder and the copy kept inside the world folder.
		Path world = host.gameDir.resolve("saves").resolve("world");
		startWithout(world.resolve("data"), world.resolve("hardcorecreative").resolve("data.dat"));
		MinecraftServer server = host.example.server();
		assertTrue(AuthorizedPlayersSavedData.get(server).isAuthorized(ALEX));
		assertTrue(PlayerCreativeState.get(server).get(ALEX).orElseThrow().creativeRequested());
		assertEquals(Rank.VIP, PlayerRanksSavedData.get(server).rank(BOB));

		// A damaged outside copy is left alone: the world starts with no records rather than failing.
		Files.writeString(outside, "not a record");
		// Deleted again so that the damaged outside copy is the only record left to load.
		startWithout(world.resolve("data"), world.resolve("hardcorecreative").resolve("data.dat"));
		assertFalse(AuthorizedPlayersSavedData.get(host.example.server()).isAuthorized(ALEX));
	}

	@Test
	void setupChoresEraseThisWorldsRecordsAndThisMachinesFiles() {
		host = new Host();
		settings = new SettingsFile();
		host.run("join Alex", "join Bob", "/hccreative grant Alex", "/hccreative rank Bob vip", "/hccreative owner set Alex");

		// Steve no longer owns the world, so he may not erase it.
		ClientPlayNetworking.send(new SetupPayload(SetupPayload.Chore.ERASE_WORLD));
		// The reply to the payload is read from what the next tick prints.
		String said = host.run("tick 1");
		assertTrue(said.contains("[Steve] Only this world's owner can erase the mod's records."), said);
		assertTrue(AuthorizedPlayersSavedData.get(host.example.server()).isAuthorized(ALEX));

		// Alex hands ownership back, and later lines act as Steve again, the player the replies
		// name.
		host.run("as Alex", "/hccreative owner set Steve", "as Steve");
		ClientPlayNetworking.send(new SetupPayload(SetupPayload.Chore.ERASE_WORLD));
		said = host.run("tick 1");
		assertTrue(said.contains("[Steve] This world's records are gone:"), said);
		// Nor do they come back from the copies of the records at the next start.
		host.restart();
		MinecraftServer server = host.example.server();
		assertFalse(AuthorizedPlayersSavedData.get(server).isAuthorized(ALEX));
		// hasEntry shows that Bob's entry itself is gone, not only his VIP rank.
		assertFalse(PlayerRanksSavedData.get(server).hasEntry(BOB));

		// This chore reaches past the world, to the settings file and the worlds folder under
		// DataHome.root(); putSettingsBack restores the settings afterwards.
		ClientPlayNetworking.send(new SetupPayload(SetupPayload.Chore.ERASE_SERVER_FILES));
		said = host.run("tick 1");
		assertTrue(said.contains("[Steve] Erased ") && said.contains(" files from " + DataHome.root()), said);
		assertFalse(Files.exists(DataHome.settings()));
		assertFalse(Files.exists(DataHome.root().resolve("worlds")));
	}

	/** Stops the world, deletes the given files and folders, and starts it again. */
	private void startWithout(Path... lost) {
		host.restart(() -> {
			for (Path path : lost) {
				// A path that does not exist gives an empty walk; try-with-resources closes the
				// walk's open directories.
				try (Stream<Path> walk = Files.exists(path) ? Files.walk(path) : Stream.empty()) {
					// Reverse order deletes a folder's contents before the folder itself, as
					// Files.delete fails on a non-empty directory.
					for (Path file : walk.sorted(Comparator.reverseOrder()).toList()) {
						Files.delete(file);
					}
				} catch (IOException e) {
					// Rethrown unchecked, so a failed delete inside the restart callback still
					// fails the test.
					throw new UncheckedIOException(e);
				}
			}
		});
	}
}
