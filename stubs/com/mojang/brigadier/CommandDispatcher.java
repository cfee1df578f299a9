// Small working replacement for Brigadier's CommandDispatcher, written from this project's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.SuggestionContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The command tree: parses a line against it, runs the command the line reaches, and suggests
 * what may come next. Nodes whose requirement fails for the source are skipped as if absent.
 */
public class CommandDispatcher<S> {
	/**
	 * This stub's tree has no redirects or forks, and the dispatcher has none of Brigadier's
	 * usage, path or result-consumer methods; it only registers, parses, executes and suggests.
	 */
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> build = command.build();
		root.addChild(build);
		return build;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		return execute(parse(input, source));
	}

	public int execute(ParseResults<S> parse) throws CommandSyntaxException {
		StringReader reader = parse.getReader();
		if (reader.canRead()) {
			if (parse.getExceptions().size() == 1) {
				throw parse.getExceptions().values().iterator().next();
			}
			if (parse.getContext().getRange().isEmpty()) {
				throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
			}
			throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
		}
		CommandContext<S> context = parse.getContext().build(reader.getString());
		if (context.getCommand() == null) {
			throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
		}
		// Runs only the reached node's own command and returns its number; Brigadier's execute
		// also follows redirects and forks and reports each result to a result consumer, which
		// this stub does not.
		return context.getCommand().run(context);
	}

	public ParseResults<S> parse(String command, S source) {
		StringReader reader = new StringReader(command);
		return parseNodes(root, reader, new CommandContextBuilder<>(source, root, reader.getCursor()));
	}

	private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader,
			CommandContextBuilder<S> contextSoFar) {
		S source = contextSoFar.getSource();
		Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
		List<ParseResults<S>> potentials = new ArrayList<>();
		for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
			if (!child.canUse(source)) {
				continue;
			}
			CommandContextBuilder<S> context = contextSoFar.copy();
			StringReader reader = new StringReader(originalReader);
			try {
				child.parse(reader, context);
				if (reader.canRead() && reader.peek() != ' ') {
					throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator()
							.createWithContext(reader);
				}
			} catch (CommandSyntaxException exception) {
				errors.put(child, exception);
				continue;
			}
			context.withCommand(child.getCommand());
			// Descends only when a separator and at least one more character follow; Brigadier
			// instead needs one character when the child redirects, a case this stub cannot have.
			if (reader.canRead(2)) {
				reader.skip();
				potentials.add(parseNodes(child, reader, context));
			} else {
				potentials.add(new ParseResults<>(context, reader, Map.of()));
			}
		}
		if (potentials.isEmpty()) {
			return new ParseResults<>(contextSoFar, originalReader, errors);
		}
		// Best first: the branch that read the whole line, then the one without errors.
		potentials.sort(Comparator.comparing((ParseResults<S> parse) -> parse.getReader().canRead())
				.thenComparing(parse -> !parse.getExceptions().isEmpty()));
		return potentials.get(0);
	}

	/** Suggestions for the end of the line from the children of the node it is completing under. */
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		// Always completes at the end of the line; Brigadier also has an overload taking a cursor,
		// which cuts the input there before suggesting.
		String input = parse.getReader().getString();
		CommandContextBuilder<S> builder = parse.getContext();
		SuggestionContext<S> nodeBeforeCursor = builder.findSuggestionContext(input.length());
		CommandContext<S> context = builder.build(input);
		List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
		for (CommandNode<S> node : nodeBeforeCursor.parent().getChildren()) {
			if (!node.canUse(builder.getSource())) {
				continue;
			}
			try {
				futures.add(node.listSuggestions(context,
						new SuggestionsBuilder(input, Math.min(nodeBeforeCursor.startPos(), input.length()))));
			} catch (CommandSyntaxException ignored) {
				// A provider that cannot suggest adds nothing.
			}
		}
		return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).thenApply(
				ignored -> Suggestions.merge(input, futures.stream().map(CompletableFuture::join).toList()));
	}
}
