// Stand-in (stubs/) for Minecraft's GameTestAssertException: only the members the mod calls; see README.md.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
