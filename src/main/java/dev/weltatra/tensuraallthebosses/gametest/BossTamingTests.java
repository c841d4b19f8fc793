/*
 * Game tests showing that addon bosses cannot be owned by routes other than the boss fight. The
 * file also holds the player and boss helpers, and the player helper is also used by
 * BossSubordinateTests. player builds a server player whose packet listener drops all output and
 * adds it to the level, while boss spawns one of three bosses frozen in place. One test sends the
 * force-tame event to every addon boss type, with a cow as the control. The other casts the real
 * Bewilder skill and then tries a mind-control effect and three direct taming calls.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import com.mojang.authlib.GameProfile;

import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.ability.skill.unique.BewilderSkill;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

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
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tensuraallthebosses_taming")
@PrefixGameTestTemplate(false)
public final class BossTamingTests {
    /**
     * Spawns at relative (24.5, 13, 23.5), half a block from the arena centre, with gravity off so
     * it stays at that height.
     */
    static ServerPlayer player(final GameTestHelper h) {
        final GameProfile profile = new GameProfile(UUID.randomUUID(), "boss-taming-test");
        final var p = new ServerPlayer(h.getLevel().getServer(), h.getLevel(), profile, ClientInformation.createDefault());
        // Test player without a client: outgoing packets are dropped
        p.connection = new ServerGamePacketListenerImpl(
            h.getLevel().getServer(),
            new Connection(PacketFlow.SERVERBOUND), p, CommonListenerCookie.createInitial(profile, false)) {
            @Override
            public void send(final Packet<?> ignored) {}

            public void send(final Packet<?> ignored, final PacketSendListener listener) {}
        };
        final Vec3 at = h.absoluteVec(new Vec3(24.5, 13, 23.5));
        p.setPos(at);
        p.setNoGravity(true);
        p.experienceLevel = 200;
        h.getLevel().addNewPlayer(p);
        return p;
    }

    /**
     * Any name other than "flowery" or "setsuna" spawns an Oppressor. Each boss is placed on the
     * same block with AI and gravity off, and the server difficulty is set to NORMAL first.
     */
    static TamableAnimal boss(final GameTestHelper h, final String name) {
        h.getLevel().getServer().setDifficulty(Difficulty.NORMAL, true);
        final EntityType<? extends TamableAnimal> spawnType = switch (name) {
            case "flowery" -> TBEntities.FLOWERY.get();
            case "setsuna" -> TBEntities.SETSUNA.get();
            default -> TBEntities.OPPRESSOR.get();
        };
        final TamableAnimal b = h.spawn(spawnType, new BlockPos(24, 13, 24));
        b.setNoAi(true);
        b.setNoGravity(true);
        return b;
    }

    @GameTest(template = "domain_arena", timeoutTicks = 30)
    public static void forceTamingIsRejectedForEveryAddonBoss(final GameTestHelper h) {
        final var player = player(h);
        var checked = 0;
        for (final EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("tensuraallthebosses")) continue;
            final Entity entity = type.create(h.getLevel());
            if (entity instanceof final LivingEntity living && entity instanceof AwakenableBoss) {
                h.assertTrue(TensuraEntityEvents.FORCE_TAME_EVENT.invoker().tame(living, player, false).isFalse()
                        && TensuraEntityEvents.FORCE_TAME_EVENT.invoker().tame(living, player, true).isFalse(),
                    "Permanent and temporary forced taming must both fail for " + type);
                checked++;
            }
            // Every created entity is discarded, including those that failed the filter.
            if (entity != null) entity.discard();
        }
        // Same floor of 12 as in BossSubordinateTests, so a filter that matches too few types
        // fails the test.
        h.assertTrue(checked >= 12, "All addon boss families must be covered");
        final var cow = h.spawn(EntityType.COW, new BlockPos(25, 13, 24));
        h.assertTrue(!TensuraEntityEvents.FORCE_TAME_EVENT.invoker().tame(cow, player, true).isFalse(),
            "Ordinary mobs retain taming behavior");
        cow.discard();
        player.discard();
        h.succeed();
    }

    @GameTest(template = "domain_arena", timeoutTicks = 30)
    public static void realBewilderAreaCannotWriteBossOwnership(final GameTestHelper h) {
        final var p = player(h);
        final var bosses = List.of(boss(h, "flowery"), boss(h, "setsuna"), boss(h, "oppressor"));
        final IExistence existence = TensuraStorages.getExistenceFrom(p);
        // Raising both the maximum and the current magicule to 1e9 keeps the cast from failing for
        // lack of energy.
        EnergyHelper.setMaxMagicule(p, 1.0E9D);
        existence.setMagicule(1.0E9D);
        final TensuraSkillInstance skill = ((BewilderSkill) UniqueSkills.BEWILDER.get()).createDefaultInstance();
        skill.setOwningStorage(SkillAPI.getSkillsFrom(p));
        // Full mastery and the toggled state put the skill in its strongest usable form before the
        // single cast.
        skill.setMastery(skill.getMaxMastery());
        skill.setToggled(true);
        final var control = h.spawn(EntityType.COW, new BlockPos(25, 13, 24));
        control.setNoAi(true);
        skill.getSkill().onPressed(skill, p, 0, 1);
        // The cow must gain the player as its temporary owner. This proves the cast reached the
        // area, so an unowned boss reflects refusal and not a missed cast.
        h.assertTrue(p.getUUID().equals(TensuraStorages.getExistenceFrom(control).getTemporaryOwner()),
            "The real Bewilder cast must control an ordinary mob in the same area");
        for (final TamableAnimal b : bosses) {
            final IExistence storage = TensuraStorages.getExistenceFrom(b);
            h.assertTrue(!b.isTame() && b.getOwnerUUID() == null && storage.getTemporaryOwner() == null
                    && storage.getPermanentOwner() == null,
                "Real Bewilder cannot leave native or Tensura ownership behind");
            // Adding mind control directly tests the effect path separately from the skill.
            b.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL), 200));
            h.assertTrue(!b.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL)),
                "Direct mind-control effects must also be rejected");
            // Three direct ownership calls: tame, setOwnerUUID and setTame. None of them may leave
            // the boss tamed or with an owner UUID.
            b.tame(p);
            b.setOwnerUUID(p.getUUID());
            b.setTame(true, false);
            h.assertTrue(!b.isTame() && b.getOwnerUUID() == null, "Direct taming cannot bypass the boss fight");
            b.discard();
        }
        control.discard();
        p.discard();
        h.succeed();
    }
}
