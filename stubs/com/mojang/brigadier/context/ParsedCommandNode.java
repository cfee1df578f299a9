// Small working replacement for Brigadier's ParsedCommandNode, written from this project's callers.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node the line passed through, with the span of the line it took. */
public record ParsedCommandNode<S>(CommandNode<S> node, StringRange range) {
}
