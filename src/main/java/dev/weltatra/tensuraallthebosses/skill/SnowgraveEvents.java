package dev.weltatra.tensuraallthebosses.skill;

import dev.weltatra.tensuraallthebosses.effect.IceShockEffect;
import dev.weltatra.tensuraallthebosses.effect.VineBoundEffect;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** 스노우그레이브 스킬의 서버 정리/이동 잠금 이벤트. */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class SnowgraveEvents {

    private SnowgraveEvents() {
    }

    /** 서버 정지 시 BossEffectEntity에 붙은 효과 목록을 비운다. */
    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        // Clears static state that would otherwise carry over into the next server started in the
        // same process.
        BossEffectEntity.clearAttached();
    }

    /** 모든 엔티티 틱 직후: 슬립스트림(바닥 마찰), 빙결 파티클과 이동 잠금, 덩굴 포박 이동 잠금. */
    @SubscribeEvent
    public static void afterMove(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        // Runs for every entity on both sides each tick, so anything added here runs very often.
        if (!(entity instanceof LivingEntity living)) return;
        // The slip push runs first, so the movement locks below act on the velocity it has just
        // set.
        SnowgraveSkill.tickSlip(living);
        if (living.hasEffect(TBEffects.ICE_SHOCK)) {
            BossEffectEntity.frost(living);
            IceShockEffect.lockMovement(living);
        }
        if (living.hasEffect(TBEffects.VINE_BOUND)) {
            VineBoundEffect.lockMovement(living);
        }
    }
}
