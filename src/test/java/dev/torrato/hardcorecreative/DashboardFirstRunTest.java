package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.client.ManagementScreen;

import host.ClientSide;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** A computer that has never seen the dashboard joins a world nobody has set up yet. */
class DashboardFirstRunTest {
	@Test
	void thePanelOpensByItselfForTheSetupAndTheTour() throws IOException {
		Host host = new Host();
		// About four seconds after joining, the panel asks for itself.
		host.run("tick 79");
		// Four seconds at 20 ticks a second is 80 ticks: after 79 nothing is open, and three more
		// ticks pass the mark.
		assertNull(ClientSide.currentScreen());
		host.run("tick 3");
		assertInstanceOf(ManagementScreen.class, ClientSide.currentScreen());

		// The setup wizard: language, then a preset for the world.
		assertTrue(host.run("show").contains("Which language should these screens"));
		host.click("Next", 100);
		host.click("LAN game", 100);
		host.click("Use this preset", 100);
		assertFalse(WorldSetup.needsSetup(host.example.server()));
		assertEquals(ConfigPreset.LAN, ModConfig.current().preset());

		host.click("Take the tour", 100);
		assertTrue(host.run("show").contains("The dock"));
		host.click("Next", 21);
		host.click("Next", 21);
		// This step waits for a player to be chosen in the list.
		assertTrue(host.run("show").contains("Choose a player"));
		host.click("Steve", 40);
		assertTrue(host.run("show").contains("Mark several"));
		// The steps in between are passed with the right arrow, up to the one that waits for a
		// move.
		host.run("press right", "press right", "press right", "press right", "press right", "press right", "press right",
			"press right", "tick 5");
		// Then for the World window to be moved by its title, and resized by its corner.
		assertTrue(host.run("show").contains("Move a window"));
		int[] title = Host.at(host.run("show"), "World", 21);
		ClientSide.drag(title[0], title[1], title[0] - 50, title[1] - 14);
		assertTrue(host.run("tick 5", "show").contains("Resize a window"));
		// Moved by 100 x 28 panel units, its corner is at 636 x 684, on screen 318 x 342.
		ClientSide.drag(316, 340, 296, 320);
		assertTrue(host.run("tick 1", "show").contains("Most of this also works as"));
		String said = host.click("Show", 21);
		assertTrue(said.contains("[Steve]  /hccreative status  what you have right now"), said);
		assertTrue(Files.readString(Path.of(System.getProperty("hardcorecreative.home"), "panel.properties"))
			.contains("guideSeen=true"));

		// Once the guide has been seen, joining again opens nothing.
		host.run("press esc", "leave Steve", "join Steve", "tick 100");
		assertNull(ClientSide.currentScreen());
	}
}
