/*
 * Drives the /hcc log commands through a Host harness, which runs script lines such as joins,
 * speaker switches and chat commands and returns the text they produce. Each test checks that text
 * against the shared ActionLog, the log settings in ModConfig and the file behind LogStore. The
 * tests read, search, follow, save and clear entries, change the file policy and the kinds kept,
 * and show which ranks, a command block and a dedicated console may do each.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.log.LogPolicy;
import dev.torrato.hardcorecreative.log.LogStore;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The action log: log, log N, log find, follow, save, file, policy, keep and clear. */
class CommandLogTest {
	/**
	 * Each test must assign this first, because JUnit gives every test a fresh instance and
	 * stopTheWorld dereferences it without a null check.
	 */
	private Host host;


	/** The log lives as long as the world: stopping it starts the next test with an empty one. */
	@AfterEach
	void stopTheWorld() {
		host.example.stop();
	}

	@Test
	void readFindAndClearTheLog() {
		host = new Host();
		host.run("join Alex", "/hcc grant Alex", "/hcc revoke Alex");
		String log = host.run("/hccreative log");
		assertTrue(log.contains("[Steve] Action log: "), log);
		// The index must be above zero because the "Action log: " header comes before any entry,
		// and the revoke must come later than the grant, so entries are listed oldest first.
		int granted = log.indexOf("Steve access Alex: granted\n");
		assertTrue(granted > 0 && log.indexOf("Steve access Alex: revoked\n") > granted, log);

		// A count of 1 keeps only the newest entry, and the header still reports the total as "1
		// of N".
		String last = host.run("/hcc log 1");
		assertTrue(last.startsWith("[Steve] Action log: 1 of ") && last.endsWith("Steve access Alex: revoked\n"), last);
		// The search is case-insensitive: the upper-case GRANTED matches the lower-case "granted"
		// entry and leaves out the revoke.
		String found = host.run("/hcc log find GRANTED");
		assertTrue(found.startsWith("[Steve] Action log: 1 of ") && found.endsWith("Steve access Alex: granted\n"), found);
		assertEquals("[Steve] No entry matches \"zzz\".\n", host.run("/hcc log find zzz"));
		// The count argument has an upper bound of 60, so 61 is rejected by the argument parser
		// with its own message.
		assertTrue(host.run("/hcc log 61").contains("[Steve] Integer must not be more than 60, found 61"));

		// The size is read before clearing so that the exact count in the reply can be checked.
		int size = ActionLog.size();
		assertEquals("[Steve] Cleared " + size + " log entries.\n", host.run("/hcc log clear"));
		assertEquals(0, ActionLog.size());
		assertEquals("[Steve] The action log is empty.\n", host.run("/hcc log"));
	}

	@Test
	void followTheLiveFeedInChatWithoutTheMod() {
		host = new Host();
		// Bob joins without the mod and is made a moderator, which is enough to follow; "as Bob"
		// makes him the speaker for the commands after it.
		host.run("join Alex", "join Bob vanilla", "/hcc rank Bob moderator", "as Bob");
		assertEquals("[Bob] Following the action log. New entries appear here as they happen.\n", host.run("/hcc log follow"));
		String live = host.run("as Steve", "/hcc grant Alex");
		// (?s) lets .* run across the other output lines, and \S+ accepts whatever single token
		// comes before the entry text on Bob's live line.
		assertTrue(live.matches("(?s).*\\[Bob\\] \\S+ Steve access Alex: granted\n.*"), live);

		assertEquals("[Bob] No longer following the action log.\n", host.run("as Bob", "/hcc log unfollow"));
		String quiet = host.run("as Steve", "/hcc revoke Alex");
		// After unfollowing, a new entry sends nothing to Bob.
		assertFalse(quiet.contains("[Bob]"), quiet);
	}

	@Test
	void saveTheFileByPolicyWithOnlyTheKindsKept() throws IOException {
		host = new Host();
		host.run("join Alex");
		assertEquals("[Steve] The log file is now written on request.\n", host.run("/hcc log policy manual"));
		assertEquals(LogPolicy.MANUAL, ModConfig.current().log().policy());
		// This flushes everything that is pending, so that only the later revoke is waiting at the
		// next save.
		host.run("/hcc log save");

		assertEquals("[Steve] access entries stay in memory and are no longer written to the file.\n", host.run("/hcc log keep access off"));
		assertFalse(ModConfig.current().log().keeps(LogEntry.Kind.ACCESS));
		// Turning off one kind leaves 12 of the 13 kinds written to the file.
		assertTrue(host.run("/hcc log keep").contains("[Steve] Written to the file: 12 of 13 kinds.\n"));
		// This grant is made while access entries are off, so it is never queued for the file,
		// even after access is turned back on.
		host.run("/hcc grant Alex");
		assertEquals("[Steve] access entries are written to the log file again.\n", host.run("/hcc log keep access on"));
		host.run("/hcc revoke Alex");
		// Nothing reaches the file under the manual policy until it is saved.
		assertFalse(Files.readString(LogStore.file()).contains("Steve access Alex: revoked"));
		assertEquals("[Steve] Wrote 1 line to " + LogStore.file() + ".\n", host.run("/hcc log save"));
		String file = Files.readString(LogStore.file());
		assertTrue(file.contains("Steve access Alex: revoked") && !file.contains("Steve access Alex: granted"), file);
		// A second save right after the first finds nothing queued and says so.
		assertEquals("[Steve] Nothing was waiting. The log file is already up to date at " + LogStore.file() + ".\n", host.run("/hcc log save"));
		String where = host.run("/hcc log file");
		assertTrue(where.startsWith("[Steve] Log file: " + LogStore.file() + "\n") && where.contains(" lines written this session, 0 waiting."), where);

		// The time policy takes its interval in seconds, and it is stored as flushSeconds.
		assertEquals("[Steve] The log file is now written every 30s.\n", host.run("/hcc log policy time 30"));
		assertEquals(LogPolicy.TIME, ModConfig.current().log().policy());
		assertEquals(30, ModConfig.current().log().flushSeconds());
		assertTrue(host.run("/hcc log policy").startsWith("[Steve] Log policy: time - written every 30s.\n"));
		// An unknown policy name or entry kind is refused, and the policy stays at time.
		assertEquals("[Steve] There is no log policy called sometimes.\n", host.run("/hcc log policy sometimes"));
		assertEquals("[Steve] There is no kind of log entry called bogus.\n", host.run("/hcc log keep bogus off"));
		assertEquals(LogPolicy.TIME, ModConfig.current().log().policy());
		// This sets the policy back to event, the value the rank test in this class asserts.
		host.run("/hcc log policy event");
	}

	@Test
	void readingNeedsTheRankAndChangingItMoreSoNeverACommandBlock() {
		host = new Host();
		host.run("join Alex", "join Bob vanilla", "/hcc rank Bob moderator", "as Alex");
		// As a member, Alex gets the parser's error, so the log command is not offered at that
		// rank.
		assertTrue(host.run("/hcc log").contains("[Alex] Incorrect argument for command"));

		// A moderator reads the log and its policy, and changes neither.
		host.run("as Bob");
		assertTrue(host.run("/hcc log").contains("[Bob] Action log: "));
		assertTrue(host.run("/hcc log policy").contains("[Bob] Log policy: event"));
		// Changing the policy, the kinds kept or the log itself needs more than moderator.
		for (String command : new String[] {"/hcc log policy always", "/hcc log keep access off", "/hcc log clear"}) {
			assertTrue(host.run(command).contains("[Bob] Incorrect argument for command"), command);
		}
		assertEquals(LogPolicy.EVENT, ModConfig.current().log().policy());
		assertTrue(ModConfig.current().log().keeps(LogEntry.Kind.ACCESS));
		// The refused clear removed nothing.
		assertTrue(ActionLog.size() > 0);

		// A command block is refused both reading and clearing.
		assertTrue(CommandTestSupport.fromCommandBlock(host, "hcc log").startsWith("Incorrect argument for command"));
		assertTrue(CommandTestSupport.fromCommandBlock(host, "hcc log clear").startsWith("Incorrect argument for command"));
		assertTrue(ActionLog.size() > 0);
	}

	@Test
	void theDedicatedConsoleReadsAndClearsButDoesNotFollow() {
		host = new Host("dedicated");
		host.run("join Alex", "as console", "/hcc grant Alex");
		assertTrue(host.run("/hcc log 1").endsWith("console access Alex: granted\n"));
		// Follow needs a player to send live lines to, so the console is refused.
		assertEquals("[console] Only a player can use this command.\n", host.run("/hcc log follow"));
		assertTrue(host.run("/hcc log clear").startsWith("[console] Cleared "));
		assertEquals(0, ActionLog.size());
	}
}
