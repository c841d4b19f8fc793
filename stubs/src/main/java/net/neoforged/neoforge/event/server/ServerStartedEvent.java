// Stand-in (stubs/) for NeoForge's ServerStartedEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
