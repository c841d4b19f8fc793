// Stand-in (stubs/) for Minecraft's ClickEvent: only the members the mod calls; see README.md.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public ClickEvent.Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public enum Action {
        OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD
    }
}
