// Small working replacement for Brigadier's Dynamic2CommandExceptionType, written from this project's callers.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** An error whose message is made from two values. */
public class Dynamic2CommandExceptionType implements CommandExceptionType {
	private final Function function;

	public Dynamic2CommandExceptionType(Function function) {
		this.function = function;
	}

	public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
		return new CommandSyntaxException(this, function.apply(a, b), reader.getString(), reader.getCursor());
	}

	public interface Function {
		Message apply(Object a, Object b);
	}
}
