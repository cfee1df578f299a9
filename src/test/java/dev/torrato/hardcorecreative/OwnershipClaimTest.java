/*
 * Tests how a world's owner is settled and what rank each joiner starts with, on a dedicated
 * server and in a singleplayer world. Each test builds its own Host and takes a SettingsFile
 * snapshot of the shared settings file, which the method run after each test writes back.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.data.WorldOwnerSavedData;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OwnershipClaimTest {
	/** The settings and the worlds' outside copies start afresh, whatever other test classes left. */

	private Host host;
	private SettingsFile settings;

	@AfterEach
	void putSettingsBack() {
		// Runs after every test so a changed default rank or guest rank does not reach the next
		// test.
		settings.restore(host);
	}

	@Test
	void firstPlayerOnAServerWithoutOperatorsClaimsItAndOthersStartAtTheDefaultRank() {
		host = new Host("dedicated");
		settings = new SettingsFile();
		// The unknown mode "sometimes" is refused and the current mode is kept. Alex, joining
		// first, becomes the owner; Bob and Carl start as members.
		String said = host.run("as console", "/hccreative owner mode sometimes", "join Alex", "join Bob", "join Carl");
		assertTrue(said.contains("[console] Unknown owner mode. Use auto, first_join, operator or pinned."), said);
		assertTrue(said.contains("[Alex]  - Your rank here: Owner."), said);
		assertTrue(said.contains("[Bob]  - Your rank here: Member.") && said.contains("[Carl]  - Your rank here: Member."), said);
		assertEquals("Alex", WorldOwnerSavedData.get(host.example.server()).ownerNames());

		// A returning player keeps the rank given since; a newcomer starts at the default rank.
		settings.set(host, "defaultRank=VIP");
		// Bob leaves as a moderator and rejoins after the default becomes VIP, and keeps
		// moderator. Dana is new and gets VIP.
		said = host.run("/hccreative rank Bob moderator", "leave Bob", "join Bob", "join Dana");
		assertEquals(Rank.MODERATOR, RankService.rankOf(host.example.player("Bob")));
		assertTrue(said.contains("[Dana]  - Your rank here: VIP."), said);
		assertEquals(Rank.MEMBER, RankService.rankOf(host.example.player("Carl")));
	}

	@Test
	void guestsOfASingleplayerWorldStartAtTheGuestRank() {
		host = new Host();
		settings = new SettingsFile();
		// In singleplayer, joiners are LAN guests, so the guest rank applies and the default rank
		// does not.
		settings.set(host, "lanGuestRank=VIP", "defaultRank=MODERATOR");
		String said = host.run("join Alex", "join Bob");
		assertTrue(said.contains("[Alex]  - Your rank here: VIP.") && said.contains("[Bob]  - Your rank here: VIP."), said);
		// Steve, the host, is still the only owner.
		assertEquals("Steve", WorldOwnerSavedData.get(host.example.server()).ownerNames());
	}
}
