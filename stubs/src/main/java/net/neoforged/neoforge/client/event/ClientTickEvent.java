// Stand-in (stubs/) for NeoForge's ClientTickEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted before and after each client tick. */
public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
