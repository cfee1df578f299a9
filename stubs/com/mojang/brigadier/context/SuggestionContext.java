// Small working replacement for Brigadier's SuggestionContext, written from this project's callers.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** The node whose children are suggested, and where the suggested word starts. */
public record SuggestionContext<S>(CommandNode<S> parent, int startPos) {
}
