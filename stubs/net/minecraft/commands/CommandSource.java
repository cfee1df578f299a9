// Stand-in for Minecraft's CommandSource (the host, not rebuilt here): who receives a command's replies.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
	void sendSystemMessage(Component message);
}
