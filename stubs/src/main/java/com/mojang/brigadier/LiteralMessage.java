// Stand-in (stubs/) for Brigadier's LiteralMessage: only the members the mod calls; see README.md.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() {
        return getString;
    }
}
