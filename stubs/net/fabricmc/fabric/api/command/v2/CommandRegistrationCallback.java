// Stand-in for Fabric API's CommandRegistrationCallback (the host's loader, not rebuilt here); fired
// by the example host when the server's commands are built.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public interface CommandRegistrationCallback {
	Event<CommandRegistrationCallback> EVENT = Event.create(all -> (dispatcher, buildContext, environment) ->
		all.forEach(l -> l.register(dispatcher, buildContext, environment)));

	void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext,
		Commands.CommandSelection environment);
}
