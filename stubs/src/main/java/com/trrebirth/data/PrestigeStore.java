// Stand-in (stubs/) for the Rebirth mod's PrestigeStore: only the members the mod calls; see README.md.
package com.trrebirth.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.MinecraftServer;

/** One player's prestige progress on a server: the bosses killed so far. */
public final class PrestigeStore {
    private static final Map<MinecraftServer, Map<UUID, PrestigeStore>> STORES = new WeakHashMap<>();

    public final List<String> killedBosses = new ArrayList<>();
    public int prestige;

    public static synchronized PrestigeStore get(MinecraftServer server, UUID player) {
        return STORES.computeIfAbsent(server, key -> new ConcurrentHashMap<>())
                .computeIfAbsent(player, key -> new PrestigeStore());
    }
}
