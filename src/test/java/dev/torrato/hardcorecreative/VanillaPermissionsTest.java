/*
 * Calls VanillaPermissions directly to check what each kind of player gets from vanilla's
 * permission checks. The player kinds are Steve as owner, Alex with a creative grant, and Bob as a
 * member. The checks cover player permissions, command source permissions, the level sent to the
 * client, and the game mode switcher.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.permission.VanillaPermissions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;

import org.junit.jupiter.api.Test;

/**
 * The decisions the mixins hand to vanilla's permission checks, asked directly: the mixins are
 * not woven here.
 */
class VanillaPermissionsTest {
	/** The settings and the worlds' outside copies start afresh, whatever other test classes left. */

	@Test
	void ownerGetsEverythingAuthorizedPlayersGetGamemasterMembersKeepVanilla() {
		Host host = new Host();
		host.run("join Alex", "join Bob", "/hccreative grant Alex");
		ServerPlayer steve = host.example.player("Steve");
		ServerPlayer alex = host.example.player("Alex");
		ServerPlayer bob = host.example.player("Bob");

		// The owner's permissions become the full set itself, which is checked by identity.
		assertSame(PermissionSet.ALL_PERMISSIONS, VanillaPermissions.augmentPlayerPermissions(steve, steve.permissions()));
		// The granted player gets gamemaster commands but not admin commands.
		assertTrue(VanillaPermissions.augmentPlayerPermissions(alex, alex.permissions()).hasPermission(Permissions.COMMANDS_GAMEMASTER));
		assertFalse(VanillaPermissions.augmentPlayerPermissions(alex, alex.permissions()).hasPermission(Permissions.COMMANDS_ADMIN));
		// Bob, a plain member, gets no gamemaster commands added.
		assertFalse(VanillaPermissions.augmentPlayerPermissions(bob, bob.permissions()).hasPermission(Permissions.COMMANDS_GAMEMASTER));

		// Commands typed by each: the gamemaster commands for the authorized player, nothing more for a member.
		PermissionSet alexTypes = VanillaPermissions.augmentCommandPermissions(alex.createCommandSourceStack(), alex.permissions());
		assertTrue(alexTypes.hasPermission(Permissions.COMMANDS_GAMEMASTER) && alexTypes.hasPermission(Permissions.COMMANDS_ENTITY_SELECTORS));
		assertFalse(alexTypes.hasPermission(Permissions.COMMANDS_ADMIN));
		// Bob's command source reaches no moderator level, while Steve's reaches owner.
		assertFalse(VanillaPermissions.augmentCommandSource(bob.createCommandSourceStack()).permissions().hasPermission(Permissions.COMMANDS_MODERATOR));
		assertTrue(VanillaPermissions.augmentCommandSource(steve.createCommandSourceStack()).permissions().hasPermission(Permissions.COMMANDS_OWNER));

		// The level sent to each client is raised, never lowered.
		assertEquals(LevelBasedPermissionSet.OWNER, VanillaPermissions.effectiveClientPermissionLevel(steve, LevelBasedPermissionSet.ALL));
		assertEquals(LevelBasedPermissionSet.GAMEMASTER, VanillaPermissions.effectiveClientPermissionLevel(alex, LevelBasedPermissionSet.ALL));
		// Alex was already given admin, which is higher than gamemaster, so it is kept.
		assertEquals(LevelBasedPermissionSet.ADMIN, VanillaPermissions.effectiveClientPermissionLevel(alex, LevelBasedPermissionSet.ADMIN));
		// Bob gets no raise and keeps the level passed in.
		assertEquals(LevelBasedPermissionSet.ALL, VanillaPermissions.effectiveClientPermissionLevel(bob, LevelBasedPermissionSet.ALL));

		// The owner and the granted player can use the game mode switcher; the member cannot.
		assertTrue(VanillaPermissions.canUseGameModeSwitcher(steve) && VanillaPermissions.canUseGameModeSwitcher(alex));
		assertFalse(VanillaPermissions.canUseGameModeSwitcher(bob));
	}
}
