/*
 * Checks that Rebirth prestige progress gives credit under a separate "_awakened" id, and only
 * when an awakened boss is killed by a player. If the optional mod is absent, the test only checks
 * that the compatibility helper returns null. Otherwise it uses reflection to swap the live
 * prestige config for one pool of base and awakened ids and clears the manager caches. It then
 * builds a fake player whose packets are dropped and posts LivingDeathEvents straight to the event
 * bus, reading the player's live killedBosses list after each post. The finally block puts back
 * the original config and clears the caches again, even when an assertion throws.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import com.mojang.authlib.GameProfile;

import dev.weltatra.tensuraallthebosses.compat.RebirthBossRequirements;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingCloneEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Arrow;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Templates such as combat_wand are looked up by their bare names, with no class-name prefix.
 */
@GameTestHolder("tensuraallthebosses_rebirth")
@PrefixGameTestTemplate(false)
public final class RebirthCompatibilityTests {
    @GameTest(template = "combat_wand", timeoutTicks = 80)
    public static void onlyAwakenedPlayerKillsCreditSeparateRequirements(GameTestHelper helper) throws Exception {
        // Every Rebirth class below exists only when "trrebirth" is loaded, so without it the
        // helper must degrade to returning null.
        if (!ModList.get().isLoaded("trrebirth")) {
            helper.assertTrue(RebirthBossRequirements.awakenedName("minecraft:zombie") == null,
                "Compatibility helpers must also work without Rebirth");
            helper.succeed();
            return;
        }

        // Rebirth types are reached only through reflection, so this class still links when the
        // mod is absent.
        Class<?> prestigeClass = Class.forName("com.trrebirth.config.RebirthConfigs");
        Object prestige = prestigeClass.getMethod("prestige").invoke(null);
        Field pools = prestige.getClass().getField("bossesByPrestige");
        Field enabled = prestige.getClass().getField("enabled");
        // The original pool and flag are captured before any change, so the finally block can
        // restore them.
        Object originalPools = pools.get(prestige);
        boolean originalEnabled = enabled.getBoolean(prestige);

        List<EntityType<? extends Mob>> bosses = List.of(
            TBEntities.ANALYST.get(),
            TBEntities.BERSERK.get(),
            TBEntities.SETSUNA.get(),
            TBEntities.NOELLE.get(),
            TBEntities.CHOSEN_ONE.get(),
            TBEntities.FLOWERY.get(),
            TBEntities.OPPRESSOR.get(),
            TBEntities.MURDERER.get(),
            TBEntities.CHANGELING.get(),
            TBEntities.MARTIAL_MASTER.get(),
            TBEntities.OBSERVER.get(),
            TBEntities.SNIPER.get()
        );
        // Each boss adds two entries, its id and then that id plus "_awakened": an id "ns:x" gives
        // "ns:x" and "ns:x_awakened", 24 entries for the 12 bosses.
        List<String> requirements = new ArrayList<>();
        for (EntityType<? extends Mob> type : bosses) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
            requirements.add(id);
            requirements.add(id + "_awakened");
        }

        Class<?> managerClass = Class.forName("com.trrebirth.prestige.PrestigeManager");
        Method invalidate = managerClass.getMethod("invalidateCaches");
        // A random UUID keeps this player's prestige store apart from any real player's.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "rebirth-test");
        ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(), profile,
            ClientInformation.createDefault());
        // Both send overloads are emptied, so anything the handlers send to this player is dropped
        // rather than written to a connection with no channel.
        player.connection = new ServerGamePacketListenerImpl(helper.getLevel().getServer(),
            new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(profile, false)) {
            @Override
            public void send(Packet<?> packet) {
            }
            @Override
            public void send(Packet<?> packet, PacketSendListener listener) {
            }
        };
        Object store = Class.forName("com.trrebirth.data.PrestigeStore")
            .getMethod("get", MinecraftServer.class, UUID.class)
            .invoke(null, helper.getLevel().getServer(), player.getUUID());
        // The list is read by reference, so entries the death handlers add show up here with no
        // reload.
        List<String> kills = (List<String>) store.getClass().getField("killedBosses").get(store);

        try {
            // All requirements go into a single prestige level, "1", so every boss id is being
            // tracked.
            LinkedHashMap<String, List<String>> testPools = new LinkedHashMap<>();
            testPools.put("1", requirements);
            pools.set(prestige, testPools);
            enabled.setBoolean(prestige, true);
            // Caches are cleared after the swap so the manager reads the test pools rather than
            // stale ones.
            invalidate.invoke(null);
            // Vanilla removes hostile mobs on Peaceful, so difficulty is forced to Normal before
            // spawning.
            helper.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);

            for (EntityType<? extends Mob> type : bosses) {
                Mob boss = helper.spawn(type, new BlockPos(4, 2, 4));
                boss.setNoAi(true);
                String base = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
                String awakened = base + "_awakened";

                // A base credit is pre-seeded, as if the base form were already beaten; a player
                // killing the base form must still not add the awakened id.
                kills.add(base);
                NeoForge.EVENT_BUS.post(new LivingDeathEvent(boss,
                    helper.getLevel().damageSources().playerAttack(player)));
                helper.assertTrue(!kills.contains(awakened), "Base form must never count: " + base);

                ((AwakenableBoss) boss).awaken(true);
                // The same entity, now awakened, dies from a generic source with no attacker,
                // which must not be credited.
                NeoForge.EVENT_BUS.post(new LivingDeathEvent(boss, helper.getLevel().damageSources().generic()));
                helper.assertTrue(!kills.contains(awakened), "Environmental deaths must not count: " + base);
                NeoForge.EVENT_BUS.post(new LivingDeathEvent(boss,
                    helper.getLevel().damageSources().playerAttack(player)));
                helper.assertTrue(kills.contains(awakened), "Player must receive awakened credit: " + base);
                // The list size after the first awakened credit is the baseline; a second
                // identical death must leave it unchanged.
                int credits = kills.size();
                NeoForge.EVENT_BUS.post(new LivingDeathEvent(boss,
                    helper.getLevel().damageSources().playerAttack(player)));
                helper.assertTrue(kills.size() == credits, "Repeated events must not duplicate progress");

                String name = (String) managerClass.getMethod("bossDisplayName", String.class)
                    .invoke(null, awakened);
                // The checklist name must start with "Awakened " and contain no ':', which rules
                // out a raw registry id.
                helper.assertTrue(name.startsWith("Awakened ") && !name.contains(":"),
                    "Server checklist must use a readable name");
                boss.discard();
            }

            ChangelingCloneEntity clone = helper.spawn(TBEntities.CHANGELING_CLONE.get(), new BlockPos(4, 2, 4));
            // A changeling clone must yield no awakened key at all.
            helper.assertTrue(RebirthBossRequirements.awakenedKey(clone) == null, "Clones must not count as bosses");
            clone.discard();

            // This branch checks credit through a projectile owner and runs only when kurusuutils
            // is also loaded.
            if (ModList.get().isLoaded("kurusuutils")) {
                SetsunaEntity setsuna = helper.spawn(TBEntities.SETSUNA.get(), new BlockPos(4, 2, 4));
                setsuna.setNoAi(true);
                setsuna.awaken(true);
                String base = BuiltInRegistries.ENTITY_TYPE.getKey(setsuna.getType()).toString();
                String awakened = base + "_awakened";
                // The loop above already credited Setsuna, so both entries are removed to give the
                // assertions an empty start.
                kills.remove(base);
                kills.remove(awakened);
                Arrow projectile = helper.spawn(EntityType.ARROW, new BlockPos(4, 3, 4));
                projectile.setOwner(player);
                // The arrow is both the direct and the causing entity, so the player can only be
                // found through the arrow's owner.
                DamageSource ownedProjectile = helper.getLevel().damageSources().arrow(projectile, projectile);
                LivingDeathEvent cancelled = new LivingDeathEvent(setsuna, ownedProjectile);
                // The death is cancelled before posting, and no handler may award credit for it.
                cancelled.setCanceled(true);
                NeoForge.EVENT_BUS.post(cancelled);
                helper.assertTrue(!kills.contains(base) && !kills.contains(awakened),
                    "Cancelled deaths must not award either credit");

                // The same source, no longer cancelled, must award both the base and the awakened
                // id.
                NeoForge.EVENT_BUS.post(new LivingDeathEvent(setsuna, ownedProjectile));
                helper.assertTrue(kills.contains(base) && kills.contains(awakened),
                    "Kurusu's projectile attribution must award both credits to its owner");
                projectile.discard();
                setsuna.discard();
            }
        } finally {
            pools.set(prestige, originalPools);
            enabled.setBoolean(prestige, originalEnabled);
            invalidate.invoke(null);
            player.discard();
        }
        // Success is reported only after the finally block has restored the config.
        helper.succeed();
    }
}
