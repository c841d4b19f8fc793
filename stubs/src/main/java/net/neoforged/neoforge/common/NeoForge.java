// Stand-in (stubs/) for NeoForge's NeoForge: only the members the mod calls; see README.md.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** The game bus: every event that is not a mod-bus event. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type))
            throw new IllegalArgumentException(type + " is a mod-bus event, not a game-bus event");
    }).build();

    private NeoForge() {
    }
}
