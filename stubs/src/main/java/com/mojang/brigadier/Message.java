// Stand-in (stubs/) for Brigadier's Message: only the members the mod calls; see README.md.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
