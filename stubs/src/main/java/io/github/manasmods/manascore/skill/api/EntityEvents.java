// Stand-in (stubs/) for ManasCore's EntityEvents: only the members the mod calls; see README.md.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.events.common.EntityEvent;

/** ManasCore's living events; the host's hurt runs them (see TensuraStorages). */
public final class EntityEvents {
    /** Runs before a living entity takes damage; an interrupting false cancels the hit. */
    public static final Event<EntityEvent.LivingHurt> LIVING_PRE_DAMAGED = EventFactory.createEventResult();

    private EntityEvents() {
    }
}
