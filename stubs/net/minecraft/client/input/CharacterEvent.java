// Stand-in for Minecraft's CharacterEvent (the host, not rebuilt here): a typed character, as the
// text fields take it.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
	/** Chat takes every character but the section sign, DEL and the control characters. */
	public boolean isAllowedChatCharacter() {
		return codepoint != '§' && codepoint >= ' ' && codepoint != 127;
	}

	public String codepointAsString() {
		return Character.toString(codepoint);
	}
}
