// Stand-in (stubs/) for NeoForge's ClientPlayerNetworkEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/** The client player joining, leaving, or being replaced (respawn, dimension change). */
public abstract class ClientPlayerNetworkEvent extends Event {
    @Nullable
    private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(@Nullable LocalPlayer player) {
        this.player = player;
    }

    @Nullable
    public LocalPlayer getPlayer() {
        return player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player) {
            super(player);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer player) {
            super(player);
        }
    }

    public static class Clone extends ClientPlayerNetworkEvent {
        private final LocalPlayer oldPlayer;

        public Clone(LocalPlayer oldPlayer, LocalPlayer newPlayer) {
            super(newPlayer);
            this.oldPlayer = oldPlayer;
        }

        public LocalPlayer getOldPlayer() {
            return oldPlayer;
        }

        public LocalPlayer getNewPlayer() {
            return getPlayer();
        }
    }
}
