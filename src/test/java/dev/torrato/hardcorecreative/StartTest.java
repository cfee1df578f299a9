/*
 * Starts a singleplayer host and checks that the three entrypoints are loaded. It also checks that
 * the start message is printed, that the host player Steve is made owner, and that a player joins
 * and leaves with the member rank.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrato.hardcorecreative.client.ModMenuIntegration;

import host.Example;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void entrypointsRunAndTheWorldStartsWithTheLocalPlayer() {
		Host host = new Host();
		// Reads what the start printed without typing any line first.
		String started = host.fresh();
		assertInstanceOf(HardcoreCreativeMod.class, Example.entrypoint("main"));
		assertInstanceOf(HardcoreCreativeClient.class, Example.entrypoint("client"));
		assertInstanceOf(ModMenuIntegration.class, Example.entrypoint("modmenu"));
		assertTrue(started.contains("Singleplayer hardcore world started."), started);
		// The host of a fresh singleplayer world is adopted as its owner when the world starts.
		assertTrue(started.contains("[Steve]  - Your rank here: Owner."), started);

		// Alex joins, three ticks pass, and Alex leaves. All the printed text is collected at
		// once.
		String typed = host.run("join Alex", "tick 3", "leave Alex");
		assertTrue(typed.contains("Alex joined.") && typed.contains("[Alex]  - Your rank here: Member."), typed);
		assertTrue(typed.contains("Alex left."), typed);
	}
}
