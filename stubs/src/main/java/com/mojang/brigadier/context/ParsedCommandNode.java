// Stand-in (stubs/) for Brigadier's ParsedCommandNode: only the members the mod calls; see README.md.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> getNode, StringRange getRange) {
}
