/*
 * Tests the owner's grant, revoke and forget commands for creative access. They cover players
 * online and offline and the commands' refusals. Results are checked in printed replies and in the
 * permission service, creative state, ranks and slot data kept on the server. Offline players are
 * looked up by the UUID of their example profile.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.data.PlayerCreativeState;
import dev.torrato.hardcorecreative.data.PlayerRanksSavedData;
import dev.torrato.hardcorecreative.inventory.ExtraInventorySavedData;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankService;
import dev.torrato.hardcorecreative.util.ModeUtils;

import host.Example;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class PermissionGrantTest {
	/** The settings and the worlds' outside copies start afresh, whatever other test classes left. */

	@Test
	void ownerGrantsAndRevokesCreativeForTwoPlayers() {
		Host host = new Host();
		// Each player turns on creative with their own setmode after the grant, which shows the
		// grant lets them use it.
		String said = host.run("join Alex", "join Bob", "/hccreative grant Alex", "/hccreative grant Bob",
			"as Alex", "/hccreative setmode creative", "as Bob", "/hccreative setmode creative");
		assertTrue(said.contains("[Steve] Alex now has creative access.") && said.contains("[Steve] Bob now has creative access."), said);
		assertTrue(ModeUtils.isCreative(host.example.player("Alex")) && ModeUtils.isCreative(host.example.player("Bob")), said);

		// After Alex's revoke, the status line and Alex's own setmode attempt are typed as Alex.
		said = host.run("as Steve", "/hccreative revoke Alex", "as Alex", "/hccreative status", "/hccreative setmode creative");
		assertTrue(said.contains("[Steve] Alex no longer has creative access."), said);
		// Revoking takes Alex out of creative and out of the command for their own mode; Bob keeps both.
		assertTrue(said.contains("[Alex] Creative access: no"), said);
		assertEquals("survival", ModeUtils.modeName(host.example.player("Alex")));
		assertTrue(ModeUtils.isCreative(host.example.player("Bob")));
		assertTrue(PermissionService.get().isAuthorized(host.example.player("Bob")));

		// A grant outlives the session: Bob is still authorized while offline.
		host.run("leave Bob");
		// Bob is checked by UUID on the server because he is no longer online as a player.
		assertTrue(PermissionService.get().isAuthorized(host.example.server(), id("Bob")));
		// Revoked while away, Bob comes back out of creative.
		host.run("as Steve", "/hccreative revoke Bob", "join Bob");
		assertEquals("survival", ModeUtils.modeName(host.example.player("Bob")));
	}

	@Test
	void grantAndRevokeRefuseWhatTheyCannotDo() {
		Host host = new Host();
		host.run("join Alex", "join Carl");
		// "Nobody" has never joined. Carl's revoke comes after he gets a VIP rank. Alex, a member,
		// tries to grant himself.
		String said = host.run("/hccreative grant Nobody", "/hccreative rank Carl vip", "/hccreative revoke Carl",
			"as Alex", "/hccreative grant Alex");
		assertTrue(said.contains("[Steve] Nobody called Nobody is known here."), said);
		// A rank that carries creative is not taken back by a revoke.
		assertTrue(said.contains("[Steve] Carl keeps creative through the VIP rank. Lower the rank instead."), said);
		assertTrue(PermissionService.get().isAuthorized(host.example.player("Carl")));
		// A member cannot authorize anybody, themselves included.
		assertFalse(said.contains("Alex now has creative access."), said);
		// The member's self-grant had no effect.
		assertFalse(PermissionService.get().isAuthorized(host.example.player("Alex")));
	}

	@Test
	void forgettingOfflinePlayersDropsEveryRecordOfThem() {
		Host host = new Host();
		// Alex has a grant and creative, Bob has a VIP rank and unlocked slots, and both leave.
		// Carl stays online.
		host.run("join Alex", "join Bob", "join Carl", "/hccreative grant Alex", "/hccreative rank Bob vip",
			"/hccreative do slots Bob", "as Alex", "/hccreative setmode creative", "as Steve", "leave Alex", "leave Bob");
		MinecraftServer server = host.example.server();
		assertTrue(PermissionService.get().isAuthorized(server, id("Alex")));
		assertTrue(ExtraInventorySavedData.get(server).isUnlocked(id("Bob")));

		String said = host.run("/hccreative do forget Alex", "/hccreative do forget Bob", "/hccreative do forget Carl");
		assertFalse(PermissionService.get().isAuthorized(server, id("Alex")));
		// The stored creative state for Alex is gone as well as the grant.
		assertTrue(PlayerCreativeState.get(server).get(id("Alex")).isEmpty());
		assertFalse(PlayerRanksSavedData.get(server).hasEntry(id("Bob")));
		// With no rank entry left, Bob's rank falls back to member.
		assertEquals(Rank.MEMBER, RankService.rankOf(server, id("Bob")));
		assertFalse(ExtraInventorySavedData.get(server).isUnlocked(id("Bob")));
		// Somebody still playing is not forgotten.
		assertTrue(said.contains("[Steve] Carl is online. Forgetting somebody only makes sense once they have left."), said);
		assertTrue(PlayerRanksSavedData.get(server).hasEntry(id("Carl")));
	}

	/**
	 * Built from the example profile for the name, so it works whether or not the player is
	 * online.
	 */
	private static UUID id(String name) {
		return Example.profile(name).id();
	}
}
