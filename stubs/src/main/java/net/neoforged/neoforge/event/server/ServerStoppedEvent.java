// Stand-in (stubs/) for NeoForge's ServerStoppedEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
