// Stand-in (stubs/) for Minecraft's HoverEvent (text hovers only): only the members the mod calls; see README.md.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    public enum Action {
        SHOW_TEXT
    }
}
