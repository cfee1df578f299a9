// Small working replacement for Brigadier's CommandNode, written from this project's callers.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/** A node of the command tree with its children in the order they were added. */
public abstract class CommandNode<S> {
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private final Map<String, CommandNode<S>> literals = new LinkedHashMap<>();
	private final Map<String, CommandNode<S>> arguments = new LinkedHashMap<>();
	private final Predicate<S> requirement;
	private Command<S> command;

	protected CommandNode(Command<S> command, Predicate<S> requirement) {
		this.command = command;
		this.requirement = requirement;
	}

	public Command<S> getCommand() {
		return command;
	}

	public Collection<CommandNode<S>> getChildren() {
		return children.values();
	}

	public boolean canUse(S source) {
		return requirement.test(source);
	}

	/** A child with a name already present is merged into it: its command wins, children join. */
	public void addChild(CommandNode<S> node) {
		// A RootCommandNode given as a child is accepted here, unlike Brigadier, which throws
		// UnsupportedOperationException for it.
		CommandNode<S> child = children.get(node.getName());
		if (child != null) {
			if (node.getCommand() != null) {
				child.command = node.getCommand();
			}
			for (CommandNode<S> grandchild : node.getChildren()) {
				child.addChild(grandchild);
			}
			return;
		}
		children.put(node.getName(), node);
		if (node instanceof LiteralCommandNode) {
			literals.put(node.getName(), node);
		} else {
			arguments.put(node.getName(), node);
		}
	}

	/** A literal child matching the next word is the only candidate; otherwise every argument child. */
	public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
		if (!literals.isEmpty()) {
			int cursor = input.getCursor();
			while (input.canRead() && input.peek() != ' ') {
				input.skip();
			}
			String text = input.getString().substring(cursor, input.getCursor());
			input.setCursor(cursor);
			CommandNode<S> literal = literals.get(text);
			if (literal != null) {
				return List.of(literal);
			}
		}
		return arguments.values();
	}

	public abstract String getName();

	public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder)
			throws CommandSyntaxException;

	public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context,
			SuggestionsBuilder builder) throws CommandSyntaxException;
}
