// Stand-in (stubs/) for NeoForge's RenderPlayerEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Posted around drawing a player; cancelling Pre skips the draw. */
public abstract class RenderPlayerEvent extends PlayerEvent {
    protected RenderPlayerEvent(Player player) {
        super(player);
    }

    public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
        public Pre(Player player) {
            super(player);
        }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player) {
            super(player);
        }
    }
}
