/*
 * A unique skill with two modes. Pressing in ice-shock mode on the server picks a look target and
 * calls castShock, which checks cooldown, range, line of sight and energy. It then hits the
 * primary target at full strength and nearby foes through splash at a reduced scale. Each hit
 * lands a typed attack plus an equal cold hit, applies ICE_SHOCK and spawns effects. Slipstream
 * does nothing on press: tickSlip, called every entity tick from outside this class, cancels
 * ground friction while mode 1 sits in the active preset. The stamp method tags this skill's own
 * damage sources, so that onDamageEntity skips them instead of adding cold damage again.
 */
package dev.weltatra.tensuraallthebosses.skill;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;
import dev.weltatra.tensuraallthebosses.registry.TBSkills;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 스노우그레이브 유니크 스킬.
 * 모드 0 얼음 충격은 시선 대상과 주변에 냉기 피해/빙결 상태이상을 부여하고, 모드 1 슬립스트림은 활성 프리셋에 있을 때 지면 마찰을 제거해 미끄러지게 한다.
 */
public class SnowgraveSkill extends Skill {

    /**
     * These mode indices key the mode ids, costs and cooldown slots used below.
     */
    public static final int MODE_SHOCK = 0;
    public static final int MODE_SLIP = 1;

    /**
     * Durations are in ticks, so 80 is 4 seconds at 20 ticks per second. Ranges are in blocks.
     */
    private static final int SHOCK_COOLDOWN = 80;
    private static final int SHOCK_FREEZE = 160;
    private static final int SPLASH_FREEZE = 80;
    private static final double SHOCK_RANGE = 18.0;
    private static final double SPLASH_RADIUS = 3.0;

    public SnowgraveSkill() {
        super(Skill.SkillType.UNIQUE);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return TensuraAllTheBosses.id("textures/skill/unique/snowgrave.png");
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int current, boolean reverse) {
        // With exactly two modes, forward and reverse cycling give the same result, so both
        // branches toggle. Any value other than MODE_SHOCK maps back to MODE_SHOCK.
        return reverse ? (current == MODE_SHOCK ? MODE_SLIP : MODE_SHOCK)
                : (current == MODE_SHOCK ? MODE_SLIP : MODE_SHOCK);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_SHOCK -> "snowgrave.ice_shock";
            case MODE_SLIP -> "snowgrave.slipstream";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return switch (mode) {
            // EnergyHelper.isOutOfEnergy in castShock checks this 600 against the caster.
            // Slipstream costs nothing because it is passive.
            case MODE_SHOCK -> 600.0;
            case MODE_SLIP -> 0.0;
            default -> 0.0;
        };
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Slipstream is driven entirely by tickSlip, so pressing in that mode is ignored.
        if (entity.level().isClientSide() || mode == MODE_SLIP) {
            return;
        }
        LivingEntity target = lookTarget(entity);
        if (target == null) {
            // The message shows on the action bar, and only for players; see tell.
            tell(entity, "tensuraallthebosses.skill.snowgrave.no_target");
            return;
        }
        castShock(instance, entity, target);
    }

    /** 대상에게 얼음 충격을 걸고 주변으로 확산한다. 사거리/시야/쿨다운/에너지 조건을 모두 통과하면 true. */
    public boolean castShock(ManasSkillInstance instance, LivingEntity entity, LivingEntity target) {
        // castShock is public and may receive a target chosen elsewhere, so it re-validates the
        // target. The cheap checks run before the raycast, and the energy check runs last.
        if (entity.level().isClientSide() || instance.onCoolDown(MODE_SHOCK) || !validTarget(entity, target)) return false;
        // Range runs from the caster's eyes to the target's box center, padded by the target's
        // width. For a 0.6-wide target, the limit is 18.6 blocks.
        if (entity.getEyePosition().distanceTo(target.getBoundingBox().getCenter()) > SHOCK_RANGE + target.getBbWidth()) {
            return false;
        }
        if (blocked(entity, entity.getEyePosition(), target.getBoundingBox().getCenter())) return false;
        if (EnergyHelper.isOutOfEnergy(entity, instance, MODE_SHOCK)) return false;

        shock(instance, entity, target, 1.0F, SHOCK_FREEZE);
        splash(instance, entity, target);
        // The cooldown is set only after a successful cast, so failed attempts can be retried at
        // once.
        instance.setCoolDown(SHOCK_COOLDOWN, MODE_SHOCK);
        entity.level().playSound(null, target.blockPosition(), TensuraSoundEvents.CAST_ICE.get(),
                SoundSource.PLAYERS, 1.0F, 1.15F);
        return true;
    }

    /** 직접 물리 공격에 같은 양의 냉기 피해를 더하고 얼음 기둥 파티클을 띄운다. */
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        // Self-hits and non-positive amounts get no extra cold damage.
        if (entity.level().isClientSide() || target == entity || damage.get() <= 0.0F) return true;
        if (!(source instanceof TensuraDamageSource tensuraSource)) return true;
        // 이미 다른 스킬이 특수화한 소스 또는 냉기/빙결 계열은 중복 처리하지 않는다.
        if (tensuraSource.tensura$getAbilityInstance() != null || TensuraDamageHelper.isCold(source)) return true;
        // 직접 가해자도 공격자여야 하므로 투사체 공격은 제외된다.
        if (source.getDirectEntity() != entity || !TensuraDamageHelper.isPhysicalAttack(source)) return true;

        // The bonus equals the incoming amount, so a 10-damage punch adds a separate 10 cold
        // damage. The cold source is stamped, so it does not re-enter this branch.
        hurtCold(instance, entity, target, damage.get());
        if (entity.level() instanceof ServerLevel serverLevel) icePillar(serverLevel, target, 5);
        return true;
    }

    /** 망각 시 슬립스트림 효과를 제거한다. */
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        entity.removeEffect(TBEffects.SLIPSTREAM);
    }

    /**
     * 스노우그레이브가 활성 프리셋의 모드 1에 있을 때의 지면 마찰 제거 본체. 지면에 닿아 있으면 수평 속도를 블록 마찰로 나누어 관성을 유지한다.
     * 탈것/겉날개/액체/비행/등반 중에는 적용하지 않는다.
     */
    public static void tickSlip(LivingEntity entity) {
        // Any SLIPSTREAM effect is stripped on every server tick. Sliding depends on the preset
        // check below, not on the effect.
        if (!entity.level().isClientSide() && entity.hasEffect(TBEffects.SLIPSTREAM)) {
            entity.removeEffect(TBEffects.SLIPSTREAM);
        }
        if (!slipSlotted(entity)) return;
        if (!entity.onGround() || entity.isPassenger() || entity.isFallFlying()
                || entity.isInWater() || entity.isInLava()) return;
        if (entity instanceof Player player && player.getAbilities().flying) return;
        if (entity.onClimbable()) return;

        float friction = entity.level().getBlockState(entity.getBlockPosBelowThatAffectsMyMovement())
                .getBlock().getFriction();
        // Zero friction would divide by zero. Friction near 1, as on blue ice, is left unchanged.
        if (friction <= 0.0F || friction >= 0.999F) return;
        Vec3 motion = entity.getDeltaMovement();
        // The next ground tick multiplies horizontal speed by the block friction again. Dividing
        // here offsets that factor. On a 0.6-friction block, motion 0.1 becomes about 0.167.
        entity.setDeltaMovement(motion.x / friction, motion.y, motion.z / friction);
        // Marks the velocity as changed so the new motion is pushed to clients.
        entity.hasImpulse = true;
        // Speed is measured before the division. Ice particles appear only above 0.2 blocks per
        // tick, on the server, and on every third tick.
        double horizontalSpeed = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        if (horizontalSpeed > 0.2 && entity.level() instanceof ServerLevel serverLevel && entity.tickCount % 3 == 0) {
            serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ICE.defaultBlockState()),
                    entity.getX(), entity.getY() + 0.1, entity.getZ(), 2, 0.2, 0.02, 0.2, 0.01);
        }
    }

    private static boolean slipSlotted(LivingEntity entity) {
        IAbility ability = TensuraStorages.getAbilityFrom(entity);
        // An entity with no ability storage never slides.
        return ability != null && ability.isAbilityInActivePreset(TBSkills.SNOWGRAVE.get(), MODE_SLIP);
    }

    private void splash(ManasSkillInstance instance, LivingEntity source, LivingEntity primary) {
        AABB area = primary.getBoundingBox().inflate(SPLASH_RADIUS);
        List<LivingEntity> nearby = source.level().getEntitiesOfClass(LivingEntity.class, area,
                candidate -> candidate != primary && validTarget(source, candidate));
        for (LivingEntity candidate : nearby) {
            if (candidate.distanceToSqr(primary) > SPLASH_RADIUS * SPLASH_RADIUS) continue;
            // Line of sight is traced from the primary target's eyes, not the caster's, so the
            // splash spreads outward from the frozen target.
            if (blocked(source, primary.getEyePosition(), candidate.getBoundingBox().getCenter())) continue;
            shock(instance, source, candidate, 0.55F, SPLASH_FREEZE);
        }
    }

    private void shock(ManasSkillInstance instance, LivingEntity source, LivingEntity target,
                       float scale, int freeze) {
        // A splash uses scale 0.55, so an 81-damage shock deals about 44.55 to each nearby foe.
        float amount = shockDamage(source, target) * scale;
        DamageSource typed = source instanceof Player player
                ? source.damageSources().playerAttack(player)
                : source.damageSources().mobAttack(source);
        // Stamping with mode 0 makes onDamageEntity skip this hit, so it is not doubled a second
        // time.
        stamp(instance, typed, MODE_SHOCK);
        // Resetting invulnerability lets this hit land even during earlier hit frames. hurtCold
        // repeats the reset so the cold hit in the same tick is not swallowed.
        target.invulnerableTime = 0;
        target.hurt(typed, amount);
        hurtCold(instance, source, target, amount);
        // The effect uses amplifier 0, is not ambient, and shows both particles and an icon. Its
        // duration is 160 ticks for the primary target and 80 for splash targets.
        target.addEffect(new MobEffectInstance(TBEffects.ICE_SHOCK, freeze, 0, false, true, true));
        BossEffectEntity.frost(target);
        BossEffectEntity.emit(target.level(), BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.FROST,
                target.getBoundingBox().getCenter(), 2.0F, 2.0F, 0xD4F8FF, 18);
        target.level().playSound(null, target.blockPosition(), SoundEvents.PLAYER_HURT_FREEZE,
                SoundSource.PLAYERS, 0.8F, 0.9F);
        if (target.level() instanceof ServerLevel serverLevel) icePillar(serverLevel, target, 8);
    }

    /**
     * 얼음 기둥 파티클 시각화.
     *
     * @param level  서버 레벨
     * @param target 기둥을 세울 대상 엔티티
     * @param height 파티클 층 수(층마다 0.45블록 위로)
     */
    public static void icePillar(ServerLevel level, LivingEntity target, int height) {
        double x = target.getX();
        double z = target.getZ();
        // Layers stack from the feet at 0.45-block steps. A height of 5 gives y offsets 0 to 1.8,
        // with blue ice chunks on layers 0, 2 and 4.
        double base = target.getY();
        for (int i = 0; i < height; i++) {
            double y = base + i * 0.45;
            level.sendParticles(ParticleTypes.SNOWFLAKE, x, y, z, 5, 0.08, 0.02, 0.08, 0.01);
            if (i % 2 == 0) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BLUE_ICE.defaultBlockState()),
                        x, y, z, 2, 0.05, 0.01, 0.05, 0.01);
            }
        }
    }

    private static float shockDamage(LivingEntity source, LivingEntity target) {
        double attack = source.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // For example, attack 10 and max health 500 give 16 + 25 + min(40, 120) = 81. At max
        // health 2000, the health share is capped at 120.
        float cap = Math.min(target.getMaxHealth() * 0.08F, 120.0F);
        return (float) (16.0 + attack * 2.5) + cap;
    }

    private static void hurtCold(ManasSkillInstance instance, LivingEntity source, LivingEntity target, float amount) {
        target.invulnerableTime = 0;
        target.hurt(coldSource(instance, source), amount);
        // Invulnerability is set to 10 afterward, whatever hurt left it at, so hits right after
        // this one face a short hit-frame window.
        target.invulnerableTime = 10;
    }

    private static DamageSource coldSource(ManasSkillInstance instance, LivingEntity source) {
        // When the instance's skill is this one, it builds an ICE_BREATH source; otherwise it
        // falls back to vanilla freeze. Mode -1 is stamped to mark the hit as not tied to either
        // mode.
        DamageSource typed = instance.getSkill() instanceof SnowgraveSkill skill ? skill.createSource(instance, source, TensuraDamageTypes.ICE_BREATH,
                -1) : source.damageSources().freeze();
        stamp(instance, typed, -1);
        return typed;
    }

    private static void stamp(ManasSkillInstance instance, DamageSource source, int mode) {
        // Only Tensura sources carry these fields, and other sources pass through unchanged. The
        // costs are recorded as zero.
        if (source instanceof TensuraDamageSource tensuraSource) {
            tensuraSource.tensura$setAbilityInstance(instance);
            tensuraSource.tensura$setAbilityMode(mode);
            tensuraSource.tensura$setSkillType(SkillType.UNIQUE);
            tensuraSource.tensura$setMagiculeCost(0.0);
            tensuraSource.tensura$setAuraCost(0.0);
        }
    }

    private static LivingEntity lookTarget(LivingEntity entity) {
        Vec3 eye = entity.getEyePosition();
        Vec3 direction = entity.getLookAngle();
        Vec3 max = eye.add(direction.scale(SHOCK_RANGE));
        HitResult block = entity.level().clip(new ClipContext(eye, max,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // The search length stops at the first solid block along the look ray, so targets behind
        // walls fall outside it.
        double distance = block.getType() == HitResult.Type.MISS ? SHOCK_RANGE : eye.distanceTo(block.getLocation());
        AABB area = entity.getBoundingBox().expandTowards(direction.scale(distance)).inflate(1.5);
        LivingEntity best = null;
        // Alignment is the cosine between the look direction and the direction to the target. A
        // floor of 0.82 allows roughly 35 degrees off-center.
        double bestAlignment = 0.82;
        for (LivingEntity candidate : entity.level().getEntitiesOfClass(LivingEntity.class, area,
                living -> validTarget(entity, living))) {
            Vec3 center = candidate.getBoundingBox().getCenter();
            Vec3 offset = center.subtract(eye);
            double candidateDistance = offset.length();
            // Centers closer than 0.05 blocks give an unstable direction and are skipped.
            if (candidateDistance < 0.05 || candidateDistance > distance + candidate.getBbWidth()) continue;
            double alignment = offset.normalize().dot(direction);
            // Only strictly lower alignment is skipped, so on an exact tie the later candidate
            // wins.
            if (alignment < bestAlignment || blocked(entity, eye, center)) continue;
            // 시선 방향과 가장 잘 정렬된 대상을 고른다.
            bestAlignment = alignment;
            best = candidate;
        }
        return best;
    }

    private static boolean validTarget(LivingEntity source, LivingEntity candidate) {
        if (candidate == source || !candidate.isAlive() || !candidate.attackable()) return false;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(candidate)) return false;
        if (source.isAlliedTo(candidate)) return false;
        // Pets owned by the caster are excluded, as are allies and creative or spectator players.
        return !(candidate instanceof TamableAnimal tamed && tamed.getOwner() == source);
    }

    private static boolean blocked(LivingEntity entity, Vec3 from, Vec3 to) {
        HitResult hit = entity.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
        // A hit counts as blocking only when it lies clearly short of the end point. For a target
        // 10 blocks away (squared 100), a hit at 9.99 blocks gives 99.8 + 0.2, which is not less
        // than 100, so it is not blocked.
        return hit.getType() != HitResult.Type.MISS && from.distanceToSqr(hit.getLocation()) + 0.2
                < from.distanceToSqr(to);
    }

    private static void tell(LivingEntity entity, String key) {
        if (entity instanceof Player player) {
            // The true flag routes the message to the action bar instead of chat.
            player.displayClientMessage(Component.translatable(key), true);
        }
    }
}
