// Stand-in (stubs/) for NeoForge's ServerStoppingEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
