package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.client.ClientAuthority;
import dev.torrato.hardcorecreative.client.ManagementScreen;
import dev.torrato.hardcorecreative.menu.ChestPanelMenu;
import dev.torrato.hardcorecreative.net.ClientHelloPayload;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;

import host.ClientSide;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dashboard (client/ManagementScreen) as Steve, who has the mod, sees it: opened with K, from Mod
 * Menu, its windows and the Panel window. The screen is 640 x 360 and the panel is drawn at 50%, so a
 * window's box in panel units is twice its size on screen.
 */
class DashboardDesktopTest {
	/** The close box of the Players window as first laid out, 11 px square 2 px in from its top right. */
	private static final String PLAYERS_CLOSE = "170 35";
	/** The dock's Tidy button, the square at the right end of its tab row. */
	private static final String TIDY = "405 14";

	@BeforeAll
	static void guideAlreadySeen() {
		// Without this the first-run tour would open by itself over the windows these tests click.
		Host.guideAlreadySeen();
	}

	@Test
	void keyOpensTheDashboardUnlessTheServerSwitchedTheKeyOff() {
		Host host = Host.opened("join Alex");
		assertInstanceOf(ManagementScreen.class, ClientSide.currentScreen());
		String shown = host.run("show");
		assertTrue(shown.contains("Owner: Steve · You: Owner") && shown.contains("2 players, 1 with creative"), shown);
		assertTrue(shown.contains("@24 Alex") && shown.contains("No owner is fixed; chosen by: Detect"), shown);
		// The authority payload told the client its rank and that the key may be used.
		assertEquals(Rank.OWNER, ClientAuthority.rank());
		host.run("press esc");
		assertNull(ClientSide.currentScreen());

		SettingsFile settings = new SettingsFile();
		// The key switch is a server setting passed to the client, so the key press after it must
		// not open the screen.
		settings.set(host, "panelKeybindAllowed=false");
		host.run("key", "tick 3");
		assertFalse(ClientAuthority.panelKeyAllowed());
		assertNull(ClientSide.currentScreen());
		// The command still opens it.
		host.run("/hccreative panel", "tick 3");
		assertInstanceOf(ManagementScreen.class, ClientSide.currentScreen());
		// Put back so the tests that follow can open the panel with the key.
		settings.restore(host);
	}

	@Test
	void modMenuEditsTheSettingsFileWithoutAWorld() throws IOException {
		Host host = new Host("title");
		Path file = ConfigStore.file();
		// (A tick first runs what a world of an earlier test left queued for this client.)
		host.run("tick 1", "modmenu", "tick 3");
		String shown = host.run("show");
		assertTrue(shown.contains("No owner yet · You: Owner") && shown.contains("Not in a world"), shown);

		host.click("Settings", 21);
		host.click("Survival on login", 21);
		assertTrue(host.run("show").contains("Unsaved changes"));
		host.click("Save", 21);
		assertTrue(host.run("show").contains("Saved"));
		assertTrue(ModConfig.is(Setting.SURVIVAL_ON_LOGIN));
		assertTrue(Files.readString(file).contains("survivalOnLogin=true"), Files.readString(file));
		// Escape goes back to the screen Mod Menu was opened from.
		assertTrue(host.run("press esc", "show").contains("Minecraft"));
	}

	@Test
	void modMenuInAWorldAsksTheServerForItsDashboard() {
		Host host = new Host();
		// Configured first, so the world needs no setup and the dashboard shows its owner at once.
		WorldSetup.configured(host.example.server(), ModConfig.current());
		String shown = host.run("modmenu", "tick 3", "show");
		assertTrue(shown.contains("Owner: Steve · You: Owner") && shown.contains("@24 Steve"), shown);
	}

	@Test
	void theVersionHelloIsRecordedAndAnotherVersionGetsTheChestPanel() {
		Host host = Host.opened("join Alex", "/hccreative rank Alex moderator");
		assertEquals(HardcoreCreativeMod.MOD_VERSION, ModNetworking.versionOf(host.example.player("Steve")));

		// Sent by hand after the real hello, so the server now holds another version for Steve.
		ClientPlayNetworking.send(new ClientHelloPayload("0.9.0"));
		String said = host.run("tick 2");
		// The staff are warned, and Steve's dashboard becomes the chest panel.
		assertTrue(said.contains("[Alex] Steve joined with Hardcore Creative 0.9.0, and this server runs 1.0.0."), said);
		// Steve is not sent the staff warning about himself.
		assertFalse(said.contains("[Steve] Steve joined with"), said);
		assertInstanceOf(ChestPanelMenu.class, host.example.player("Steve").containerMenu);
		said = host.run("close", "/hccreative panel", "tick 2");
		assertTrue(said.contains("[Steve] You are on Hardcore Creative 0.9.0 and this server runs 1.0.0, so you get the chest panel."), said);
		assertInstanceOf(ChestPanelMenu.class, host.example.player("Steve").containerMenu);
	}

	@Test
	void windowsOpenResizeMoveCloseAndTidyUp() {
		Host host = Host.opened();
		String first = host.run("show");
		host.click("Activity", 0);
		assertTrue(host.run("show").contains("Search the log"));
		host.click("Activity", 0);
		assertFalse(host.run("show").contains("Search the log"));
		host.run("click " + PLAYERS_CLOSE, "tick 1");
		assertFalse(host.run("show").contains("Search players"));
		host.click("Players", 0);
		assertTrue(host.run("show").contains("Search players"));

		// Resizing the World window from its grip (its corner is 736 x 712 in panel units) pulls its
		// owner fields up with its bottom.
		// (Presses on one screen fewer than five ticks apart make a double click, which on a title
		// puts the window back where it started.)
		int[] uuidField = Host.at(first, "Owner UUID", 21);
		host.run("tick 5");
		// The corner at 736 x 712 panel units is 368 x 356 on screen; the press lands 2 px inside
		// it and pulls 50 px up and left.
		ClientSide.drag(366, 354, 316, 304);
		assertEquals(uuidField[1] - 50, Host.at(host.run("tick 5", "show"), "Owner UUID", 21)[1]);
		// Dragging its title moves the window, and what it paints goes with it.
		int[] title = Host.at(first, "World", 21);
		int[] owner = Host.at(first, "Owner: Steve", 21);
		// 50 px left and 14 px up; the painted owner line must move by exactly the same amount.
		ClientSide.drag(title[0], title[1], title[0] - 50, title[1] - 14);
		assertArrayEquals(new int[] {owner[0] - 50, owner[1] - 14}, Host.at(host.run("tick 1", "show"), "Owner: Steve", 21));

		// Tidy puts every window back where it started.
		host.run("click " + TIDY, "tick 3");
		// The whole shown text is compared, so every window must be back to the pixel.
		assertEquals(first, host.run("show"));
	}

	@Test
	void zoomGroupMoveAndEscape() {
		Host host = Host.opened();
		String first = host.run("show");
		// A band dragged over empty space marks the Players and World windows; they then move as one.
		ClientSide.drag(400, 100, 100, 200);
		// The pause keeps the next press from counting as a double click.
		host.run("tick 5");
		int[] players = Host.at(first, "Players", 21);
		int[] world = Host.at(first, "World", 21);
		ClientSide.drag(players[0], players[1], players[0], players[1] - 10);
		String shown = host.run("tick 1", "show");
		assertEquals(players[1] - 10, Host.at(shown, "Players", 21)[1]);
		assertEquals(world[1] - 10, Host.at(shown, "World", 21)[1]);

		assertNotEquals(shown, host.run("press ctrl+=", "tick 1", "show"));
		// Ctrl+0 forgets the zoom and every window's place.
		assertEquals(first, host.run("press ctrl+0", "tick 1", "show"));
		// Escape first lets go of the marked windows, then closes the panel.
		host.run("press esc");
		assertInstanceOf(ManagementScreen.class, ClientSide.currentScreen());
		host.run("press esc");
		assertNull(ClientSide.currentScreen());
	}

	@Test
	void panelWindowChangesTheLookAndReplaysTheGuide() throws IOException {
		Host host = Host.opened();
		host.click("Panel", 0);
		String shown = host.run("show");
		assertTrue(shown.contains("Theme") && shown.contains("Slate") && shown.contains("50%"), shown);
		host.click("Theme", 21);
		host.click("Scale", 21);
		shown = host.run("show");
		assertTrue(shown.contains("Obsidian") && shown.contains("60%"), shown);
		// The theme is kept on this computer.
		assertTrue(Files.readString(Path.of(System.getProperty("hardcorecreative.home"), "panel.properties"))
			.contains("theme=obsidian"));
		// Resets the 60% scale and the window places before the Guide is used.
		host.run("press ctrl+0", "tick 1");

		host.click("Guide", 21);
		host.click("Replay the tour", 21);
		assertTrue(host.run("show").contains("The dock"));
		host.run("press esc", "tick 1");
		assertFalse(host.run("show").contains("The dock"));
		String said = host.click("Command list", 21);
		assertTrue(said.contains("[Steve]  /hccreative status  what you have right now"), said);
		// The command list is answered in chat, and the dashboard closes to show it.
		assertNull(ClientSide.currentScreen());
		// The Panel window is closed again for the tests that follow.
		host.run("key", "tick 3");
		host.click("Panel", 0);
	}

	@Test
	void panelWindowErasesTheWorldsRecordsAndThisComputersFiles() throws IOException {
		Host host = Host.opened("join Alex", "/hccreative grant Alex");
		host.click("Panel", 0);
		host.click("Erase", 21);
		String shown = host.run("show");
		assertTrue(shown.contains("Files on this computer") && shown.contains("This world's records"), shown);
		// The server's files are offered only on a dedicated server.
		assertFalse(shown.contains("Files on the server"), shown);

		// Each erase asks once more before it runs.
		host.click("This world's records", 21);
		// The first click only arms the erase; Alex keeps his access until the second.
		assertTrue(host.run("show").contains("Sure?"));
		assertTrue(PermissionService.get().isAuthorized(host.example.player("Alex")));
		String said = host.click("This world's records", 21);
		assertFalse(PermissionService.get().isAuthorized(host.example.player("Alex")), said);

		// Read before the erase so it can be written back afterwards.
		String settings = Files.readString(ConfigStore.file());
		host.click("Files on this computer", 21);
		said = host.click("Files on this computer", 21);
		// "[Steve client]" marks a message the client shows by itself, not one from the server.
		assertTrue(said.contains("[Steve client] Erased "), said);
		assertFalse(Files.exists(ConfigStore.file()));
		// The settings are put back for the tests that follow, and the Panel window closed.
		Files.writeString(ConfigStore.file(), settings);
		host.click("Panel", 0);
	}
}
