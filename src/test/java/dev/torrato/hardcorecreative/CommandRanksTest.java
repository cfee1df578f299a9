/*
 * Tests /hcc rank and /hcc owner through a Host harness: listing and setting ranks, adding,
 * removing and transferring owners, and choosing the owner mode. It checks the replies against
 * PlayerRanksSavedData, WorldOwnerSavedData, RankService and ModConfig, and shows which callers
 * may read or change each value. A rank may only be set below the caller's own and on a player
 * below it, and ownership moves only through the owner words or the owner's do makeowner and
 * dropowner.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.data.PlayerRanksSavedData;
import dev.torrato.hardcorecreative.data.WorldOwnerSavedData;
import dev.torrato.hardcorecreative.permission.OwnerMode;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankService;

import java.util.UUID;

import host.Example;

import org.junit.jupiter.api.Test;

/** Ranks and ownership: rank, owner, owner set|add|remove and the owner mode. */
class CommandRanksTest {
	private static final UUID ALEX = Example.profile("Alex").id();
	private static final UUID BOB = Example.profile("Bob").id();


	/**
	 * This reads the rank as stored in saved data, so it shows what a command recorded, while
	 * RankService is used below to read the effective rank.
	 */
	private static Rank stored(Host host, UUID player) {
		return PlayerRanksSavedData.get(host.example.server()).rank(player);
	}

	@Test
	void listAndSetRanksBelowOnesOwn() {
		Host host = new Host();
		host.run("join Alex", "join Bob vanilla");
		String list = host.run("/hcc rank");
		// The owner is listed on its own line, and each other player below it, indented, with
		// their rank.
		assertTrue(list.contains("[Steve] Owner: Steve\n[Steve]  - Alex: Member\n[Steve]  - Bob: Member\n"), list);

		String set = host.run("/hccreative rank Alex admin");
		// The change is also announced to Bob, who is a bystander here.
		assertTrue(set.contains("[Bob] Alex is now Admin") && set.contains("[Steve] Set Alex to Admin."), set);
		assertEquals(Rank.ADMIN, stored(host, ALEX));

		host.run("as Alex");
		assertTrue(host.run("/hcc rank Bob moderator").contains("[Alex] Set Bob to Moderator."));
		assertEquals(Rank.MODERATOR, stored(host, BOB));
		// An admin may not set a peer rank: admin is not below admin.
		assertEquals("[Alex] You can only set ranks below your own, on players below your own.\n", host.run("/hcc rank Bob admin"));
		assertEquals("[Alex] You cannot change your own rank.\n", host.run("/hcc rank Alex vip"));
		// The owner cannot be given a rank at all, even a lower one.
		assertEquals("[Alex] Ownership is transferred with /hccreative owner set, not assigned as a rank.\n", host.run("/hcc rank Steve vip"));
		assertEquals(Rank.MODERATOR, stored(host, BOB));
	}

	@Test
	void rankRefusesABadRankAnUnknownPlayerATooLowRankAndACommandBlock() {
		Host host = new Host();
		host.run("join Alex", "join Bob vanilla");
		String unknownRank = "[Steve] Unknown rank. Use member, vip, moderator or admin; ownership moves with /hccreative owner set.\n";
		assertEquals(unknownRank, host.run("/hcc rank Alex king"));
		// "owner" is not accepted as a rank and gets the same reply as an unknown word.
		assertEquals(unknownRank, host.run("/hcc rank Alex owner"));
		assertEquals("[Steve] Nobody called Zed is known here.\n", host.run("/hcc rank Zed vip"));
		assertEquals(Rank.MEMBER, stored(host, ALEX));

		// Ranks are managed from admin up; a moderator does not see the command.
		host.run("/hcc rank Bob moderator", "as Bob");
		// A moderator is not offered the rank command even to list ranks, and a command block is
		// refused as well.
		assertTrue(host.run("/hcc rank").contains("[Bob] Incorrect argument for command"));
		assertTrue(host.run("/hcc rank Alex vip").contains("[Bob] Incorrect argument for command"));
		assertTrue(CommandTestSupport.fromCommandBlock(host, "hcc rank Alex vip").startsWith("Incorrect argument for command"));
		assertEquals(Rank.MEMBER, stored(host, ALEX));
	}

	@Test
	void ownershipFromTheDedicatedConsole() {
		Host host = new Host("dedicated");
		// Before anyone has joined, no owner is recorded.
		assertTrue(host.run("/hcc owner").contains("[console] Recorded owner: nobody yet"));
		// Nobody is an operator here, so the first player to join claims the world.
		host.run("join Alex", "join Bob vanilla", "as console");
		String owner = host.run("/hcc owner");
		assertTrue(owner.contains("[console] Recorded owner:\n[console]  - Alex (" + ALEX + ")\n[console] Not pinned. Owner detection is Detect"), owner);

		assertTrue(host.run("/hcc owner add Bob").contains("[console] Bob now owns this world too."));
		assertTrue(host.run("/hcc owner").contains("[console] Recorded owners (2):"));
		assertEquals("[console] Bob already owns this world.\n", host.run("/hcc owner add Bob"));
		// Removing an owner leaves that player at Admin rather than dropping them to member.
		assertTrue(host.run("/hcc owner remove Bob").contains("[console] Bob no longer owns this world, and is left as Admin."));
		assertEquals(Rank.ADMIN, RankService.rankOf(host.example.player("Bob")));
		assertEquals("[console] Bob does not own this world.\n", host.run("/hcc owner remove Bob"));
		// The last remaining owner cannot be removed.
		assertTrue(host.run("/hcc owner remove Alex").contains("[console] Alex is the only owner this world has."));

		// Set replaces every recorded owner with Bob, and Alex drops to Admin.
		assertTrue(host.run("/hcc owner set Bob").contains("[console] Bob now owns this world. The previous owner was left as Admin."));
		WorldOwnerSavedData owners = WorldOwnerSavedData.get(host.example.server());
		assertTrue(owners.isOwner(BOB));
		assertFalse(owners.isOwner(ALEX));
		assertEquals(Rank.ADMIN, RankService.rankOf(host.example.player("Alex")));
		assertEquals("[console] Nobody called Zed is known here.\n", host.run("/hcc owner set Zed"));
	}

	@Test
	void ownerModeIsSetByName() {
		Host host = new Host("dedicated");
		// The mode is named in lower case with an underscore, and the reply gives its display name
		// and a description.
		String set = host.run("/hcc owner mode first_join");
		assertTrue(set.contains("[console] Owner detection is now First to join: The first player to enter the world becomes its owner."), set);
		assertEquals(OwnerMode.FIRST_JOIN, ModConfig.ownerMode());
		assertTrue(host.run("/hcc owner").contains("[console] Not pinned. Owner detection is First to join"));
		// An unknown mode name is refused and leaves the current mode as it was.
		assertEquals("[console] Unknown owner mode. Use auto, first_join, operator or pinned.\n", host.run("/hcc owner mode sideways"));
		assertEquals(OwnerMode.FIRST_JOIN, ModConfig.ownerMode());
		host.run("/hcc owner mode auto");
		assertEquals(OwnerMode.AUTO, ModConfig.ownerMode());
	}

	@Test
	void anyoneSeesTheOwnerButOnlyTheOwnerMovesOwnership() {
		Host host = new Host();
		host.run("join Alex", "join Bob vanilla", "/hcc rank Alex admin", "as Alex");
		// Any rank may read who the owner is.
		assertTrue(host.run("/hcc owner").contains("[Alex]  - Steve ("));
		// Admins may not transfer ownership unless the settings say so.
		for (String command : new String[] {"/hcc owner set Alex", "/hcc owner add Alex", "/hcc owner remove Steve", "/hcc owner mode pinned"}) {
			assertTrue(host.run(command).contains("[Alex] Incorrect argument for command"), command);
		}
		// A command block may read the owner but not add one.
		assertTrue(CommandTestSupport.fromCommandBlock(host, "hcc owner").contains(" - Steve ("));
		assertTrue(CommandTestSupport.fromCommandBlock(host, "hcc owner add Alex").startsWith("Incorrect argument for command"));
		assertFalse(WorldOwnerSavedData.get(host.example.server()).isOwner(ALEX));

		host.run("as Steve");
		assertTrue(host.run("/hcc owner add Alex").contains("[Steve] Alex now owns this world too."));
		// Adding an owner raises the effective rank to OWNER, and removing it leaves Admin.
		assertEquals(Rank.OWNER, RankService.rankOf(host.example.player("Alex")));
		assertTrue(host.run("/hcc owner remove Alex").contains("[Steve] Alex no longer owns this world, and is left as Admin."));
		assertFalse(WorldOwnerSavedData.get(host.example.server()).isOwner(ALEX));

		// The same through do, which an admin may not use for it.
		assertEquals("[Alex] Your rank does not allow that.\n", host.run("as Alex", "/hcc do makeowner Bob"));
		String made = host.run("as Steve", "/hcc do makeowner Alex");
		assertTrue(made.contains("[Bob] Alex now owns this world too."), made);
		assertTrue(WorldOwnerSavedData.get(host.example.server()).isOwner(ALEX));
		String dropped = host.run("/hcc do dropowner Alex");
		// Bob, a bystander, is told of both changes. The do form's drop reply does not mention the
		// Admin rank the way owner remove does.
		assertTrue(dropped.contains("[Bob] Alex no longer owns this world."), dropped);
		assertFalse(WorldOwnerSavedData.get(host.example.server()).isOwner(ALEX));
		// The sole owner cannot drop themselves, and is told to give ownership to somebody else
		// first.
		assertEquals("[Steve] Steve is the only owner this world has. Give it to somebody else first.\n", host.run("/hcc do dropowner Steve"));
	}
}
