// Stand-in (stubs/) for Brigadier's CommandExceptionType: only the members the mod calls; see README.md.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
