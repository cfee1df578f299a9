// Small working replacement for Brigadier's CommandContextBuilder, written from this project's callers.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The context as parsing builds it, node by node. */
public class CommandContextBuilder<S> {
	private final Map<String, Object> arguments = new LinkedHashMap<>();
	private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
	private final S source;
	private final CommandNode<S> rootNode;
	private Command<S> command;
	private StringRange range;

	/**
	 * Takes no dispatcher, unlike Brigadier's constructor, and keeps no child context, redirect
	 * modifier or fork flag.
	 */
	public CommandContextBuilder(S source, CommandNode<S> rootNode, int start) {
		this.source = source;
		this.rootNode = rootNode;
		this.range = StringRange.at(start);
	}

	public S getSource() {
		return source;
	}

	public CommandContextBuilder<S> withArgument(String name, Object value) {
		arguments.put(name, value);
		return this;
	}

	public CommandContextBuilder<S> withCommand(Command<S> command) {
		this.command = command;
		return this;
	}

	public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange range) {
		nodes.add(new ParsedCommandNode<>(node, range));
		this.range = StringRange.encompassing(this.range, range);
		return this;
	}

	public CommandContextBuilder<S> copy() {
		CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, rootNode, range.getStart());
		copy.command = command;
		copy.range = range;
		copy.arguments.putAll(arguments);
		copy.nodes.addAll(nodes);
		return copy;
	}

	public StringRange getRange() {
		return range;
	}

	/**
	 * The built context carries only source, input, arguments and command; Brigadier's also
	 * carries the parsed nodes, the range, the child context and redirect data.
	 */
	public CommandContext<S> build(String input) {
		return new CommandContext<>(source, input, Map.copyOf(arguments), command);
	}

	/** The node whose children may continue the line at the cursor. */
	public SuggestionContext<S> findSuggestionContext(int cursor) {
		if (range.getStart() > cursor) {
			throw new IllegalStateException("Can't find node before cursor");
		}
		if (range.getEnd() < cursor) {
			if (!nodes.isEmpty()) {
				ParsedCommandNode<S> last = nodes.get(nodes.size() - 1);
				return new SuggestionContext<>(last.node(), last.range().getEnd() + 1);
			}
			return new SuggestionContext<>(rootNode, range.getStart());
		}
		CommandNode<S> previous = rootNode;
		for (ParsedCommandNode<S> node : nodes) {
			if (node.range().getStart() <= cursor && cursor <= node.range().getEnd()) {
				return new SuggestionContext<>(previous, node.range().getStart());
			}
			previous = node.node();
		}
		return new SuggestionContext<>(previous, range.getStart());
	}
}
