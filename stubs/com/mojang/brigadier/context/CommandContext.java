// Small working replacement for Brigadier's CommandContext, written from this project's callers.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.lang.invoke.MethodType;
import java.util.Map;

/** What a running command sees: its source, the line, and the parsed arguments by name. */
public class CommandContext<S> {
	private final S source;
	private final String input;
	private final Map<String, Object> arguments;
	private final Command<S> command;

	public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command) {
		this.source = source;
		this.input = input;
		this.arguments = arguments;
		this.command = command;
	}

	public S getSource() {
		return source;
	}

	public String getInput() {
		return input;
	}

	public Command<S> getCommand() {
		return command;
	}

	/** The named argument's value; a primitive class (int.class) matches its boxed value. */
	@SuppressWarnings("unchecked")
	public <V> V getArgument(String name, Class<V> clazz) {
		Object result = arguments.get(name);
		if (result == null) {
			throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		}
		if (!MethodType.methodType(clazz).wrap().returnType().isInstance(result)) {
			throw new IllegalArgumentException("Argument '" + name + "' is defined as "
					+ result.getClass().getSimpleName() + ", not " + clazz);
		}
		return (V) result;
	}
}
