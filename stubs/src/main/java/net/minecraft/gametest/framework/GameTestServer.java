// Stand-in (stubs/) for Minecraft's GameTestServer: the type only, never made here; see README.md.
package net.minecraft.gametest.framework;

import java.nio.file.Path;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

/** The host runs no game-test server; the mod only checks whether its server is one. */
public class GameTestServer extends MinecraftServer {
    private GameTestServer(Path worldDir) {
        super(worldDir, RegistryAccess.HOST, new Commands(), 0L);
    }
}
