// Stand-in (stubs/) for Brigadier's ParsedArgument: only the members the mod calls; see README.md.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(StringRange getRange, T getResult) {
}
