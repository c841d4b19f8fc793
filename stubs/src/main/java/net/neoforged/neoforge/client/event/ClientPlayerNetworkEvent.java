// Stand-in (stubs/) for NeoForge's ClientPlayerNetworkEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/** The client player joining, leaving, or being replaced (respawn, dimension change). */
public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player) {
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer player) {
        }
    }

    public static class Clone extends ClientPlayerNetworkEvent {
        public Clone(LocalPlayer oldPlayer, LocalPlayer newPlayer) {
        }
    }
}
