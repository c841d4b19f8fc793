// Stand-in (stubs/) for the Rebirth mod's PrestigeManager: only the members the mod calls; see README.md.
package com.trrebirth.prestige;

import com.trrebirth.config.RebirthConfigs;
import com.trrebirth.data.PrestigeStore;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

/** Records required boss kills toward prestige (telling the player), and names bosses for the checklist. */
public final class PrestigeManager {
    @Nullable
    private static Set<String> required;

    private PrestigeManager() {
    }

    public static synchronized void invalidateCaches() {
        required = null;
    }

    private static synchronized Set<String> required() {
        if (required == null) {
            required = new HashSet<>();
            for (List<String> pool : RebirthConfigs.prestige().bossesByPrestige.values()) required.addAll(pool);
        }
        return required;
    }

    /** Credits the player once with a kill of this boss, if prestige is on and the boss is required. */
    public static void recordBossKill(@Nullable ServerPlayer player, ResourceLocation bossId) {
        if (player == null || bossId == null || !RebirthConfigs.prestige().enabled) return;
        String id = bossId.toString();
        if (!required().contains(id)) return;
        PrestigeStore store = PrestigeStore.get(player.getServer(), player.getUUID());
        synchronized (store) {
            if (store.killedBosses.contains(id)) return;
            store.killedBosses.add(id);
        }
        player.sendSystemMessage(Component.literal("Prestige requirement met: " + bossDisplayName(id)));
    }

    /** A plain name for a boss id: its entity type's name, or the id's path. */
    public static String bossDisplayName(String bossId) {
        ResourceLocation id = ResourceLocation.tryParse(bossId);
        if (id == null) return bossId;
        if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
            return type.getDescription().getString();
        }
        return id.getPath();
    }
}
