// Small working replacement for Brigadier's Message, written from this project's callers.
package com.mojang.brigadier;

/** Text carried by a syntax error; Minecraft's Component implements it. */
public interface Message {
	String getString();
}
