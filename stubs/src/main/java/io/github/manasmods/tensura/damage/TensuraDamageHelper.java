// Stand-in (stubs/) for Tensura's TensuraDamageHelper: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.damage;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.jetbrains.annotations.Nullable;

/** Damage kinds, copies, spiritual hurts, and the skill hooks run on every hurt. */
public final class TensuraDamageHelper {
    private static final Set<String> PHYSICAL = Set.of("mob_attack", "mob_attack_no_aggro", "player_attack",
            "arrow", "trident", "thrown", "mob_projectile", "sting", "battlewill");

    private TensuraDamageHelper() {
    }

    private static String path(DamageSource source) {
        return source.typeHolder().unwrapKey().map(key -> key.location().getPath()).orElse("");
    }

    private static boolean tensuraType(DamageSource source) {
        return source.typeHolder().unwrapKey().map(key -> key.location().getNamespace().equals("tensura"))
                .orElse(false);
    }

    private static TensuraDamageSource data(DamageSource source) {
        return source;
    }

    private static boolean element(DamageSource source, Element element) {
        return data(source).tensura$getElement() == element;
    }

    public static boolean isCold(DamageSource source) {
        return source.is(TensuraDamageTypes.ICE_BREATH) || source.is(TensuraDamageTypes.ICE_ELEMENTAL)
                || source.is(DamageTypeTags.IS_FREEZING);
    }

    public static boolean isHeat(DamageSource source) {
        return source.is(TensuraDamageTypes.FIRE_ELEMENTAL) || source.is(DamageTypes.HOT_FLOOR)
                || source.is(DamageTypes.LAVA);
    }

    public static boolean isTemperature(DamageSource source) {
        return isCold(source) || isHeat(source);
    }

    public static boolean isFireDamage(DamageSource source) {
        return source.is(DamageTypeTags.IS_FIRE) || source.is(TensuraDamageTypes.FIRE_ELEMENTAL)
                || element(source, Element.FIRE);
    }

    public static boolean isWaterDamage(DamageSource source) {
        return element(source, Element.WATER) || path(source).contains("water");
    }

    public static boolean isCorrosion(DamageSource source) {
        return path(source).contains("corrosion") || path(source).contains("acid");
    }

    public static boolean isPoison(DamageSource source) {
        return path(source).contains("poison");
    }

    public static boolean isDarkDamage(DamageSource source) {
        return element(source, Element.DARKNESS) || path(source).contains("dark");
    }

    public static boolean isHoly(DamageSource source) {
        return source.is(TensuraDamageTypes.HOLY_DAMAGE) || element(source, Element.LIGHT);
    }

    public static boolean isGravityDamage(DamageSource source) {
        return source.is(TensuraDamageTypes.GRAVITY_ELEMENTAL) || source.is(TensuraDamageTypes.GRAVITY_EXPLODE)
                || source.is(TensuraDamageTypes.GRAVITY_PRESS);
    }

    public static boolean isSpatialDamage(DamageSource source) {
        return source.is(TensuraDamageTypes.SPACE_ELEMENTAL) || source.is(TensuraDamageTypes.DISINTEGRATION)
                || element(source, Element.SPACE);
    }

    public static boolean isPierce(DamageSource source) {
        String path = path(source);
        return path.equals("arrow") || path.equals("trident") || path.contains("pierce") || path.contains("spear");
    }

    public static boolean isSpiritual(DamageSource source) {
        return data(source).tensura$isSpiritual() || source.is(TensuraDamageTypes.SPIRITUAL);
    }

    /** Damage from a Tensura spell: a magic ability instance, or one of Tensura's magic types. */
    public static boolean isTensuraMagic(DamageSource source) {
        ManasSkillInstance instance = data(source).tensura$getAbilityInstance();
        if (instance != null && instance.getSkill() instanceof Magic) return true;
        return tensuraType(source) && !source.is(TensuraDamageTypes.HOLY_DAMAGE)
                && !source.is(TensuraDamageTypes.SPIRITUAL) && !source.is(TensuraDamageTypes.BATTLEWILL);
    }

    /** A melee or projectile hit that is neither magic, elemental nor spiritual. */
    public static boolean isPhysicalAttack(DamageSource source) {
        return PHYSICAL.contains(path(source)) && !isTensuraMagic(source) && !isSpiritual(source)
                && data(source).tensura$getElement() == null;
    }

    /** A new source of the same type, entities and position, with the same Tensura values. */
    public static DamageSource copy(DamageSource source) {
        DamageSource copy = new DamageSource(source.typeHolder(), source.getDirectEntity(), source.getEntity(),
                source.sourcePositionRaw());
        data(source).tensura$copyTo(copy);
        return copy;
    }

    /**
     * A spiritual hit of {@code amount}, of which {@code multiplier} (0..1) goes to spiritual health
     * and the rest to health. SPIRITUAL_HURT_EVENT may change both parts and the source, or cancel;
     * the target's skills (resistances) then act on the spiritual part. Spiritual health at zero
     * kills. Returns whether any damage was dealt.
     */
    public static boolean directSpiritualHurt(LivingEntity target, @Nullable Entity attacker, DamageSource source,
                                              float amount, float multiplier) {
        if (target.level().isClientSide() || !target.isAlive() || amount <= 0.0F) return false;
        float share = Math.max(0.0F, Math.min(1.0F, multiplier));
        Changeable<Float> physical = Changeable.of(amount * (1.0F - share));
        Changeable<Float> spiritual = Changeable.of(amount * share);
        Changeable<DamageSource> changed = Changeable.of(source);
        EventResult result = TensuraEntityEvents.SPIRITUAL_HURT_EVENT.invoker()
                .hurt(target, attacker, amount, physical, spiritual, changed);
        if (result.isFalse()) return false;
        DamageSource hit = changed.get() == null ? source : changed.get();
        DamageSource spiritualHit = copy(hit);
        data(spiritualHit).tensura$setSpiritual(true);
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            if (spiritual.get() == null) break;
            if (instance.canInteractSkill(target)
                    && !instance.getSkill().onBeingDamaged(instance, target, spiritualHit, spiritual)) return false;
        }
        float spiritualDamage = spiritual.get() == null ? 0.0F : Math.max(0.0F, spiritual.get());
        float physicalDamage = physical.get() == null ? 0.0F : Math.max(0.0F, physical.get());
        boolean dealt = false;
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        if (existence != null && spiritualDamage > 0.0F) {
            existence.setSpiritualHealth(existence.getSpiritualHealth() - spiritualDamage);
            existence.markDirty();
            TensuraEntityEvents.LIVING_POST_DAMAGE.invoker().damage(target, spiritualHit, spiritualDamage);
            dealt = true;
        }
        if (physicalDamage > 0.0F) dealt |= target.hurt(hit, physicalDamage);
        if (existence != null && existence.getSpiritualHealth() <= 0.0 && target.isAlive()) {
            target.invulnerableTime = 0;
            dealt |= target.hurt(spiritualHit, Float.MAX_VALUE);
        }
        return dealt;
    }

    /** Joins the hooks below to the game bus (see TensuraStorages.bootstrap). */
    public static void registerListeners() {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, LivingIncomingDamageEvent.class,
                TensuraDamageHelper::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, LivingDamageEvent.Post.class,
                event -> TensuraEntityEvents.LIVING_POST_DAMAGE.invoker()
                        .damage(event.getEntity(), event.getSource(), event.getNewDamage()));
    }

    /** A barrier effect halves the hits it covers; a barrier bypass of 1 passes it, 3 breaks it. */
    private static void barrier(LivingEntity victim, DamageSource source, Changeable<Float> damage,
                                RegistrySupplier<MobEffect> effect, boolean covers) {
        Holder<MobEffect> holder = TensuraMobEffects.getReference(effect);
        if (!covers || !victim.hasEffect(holder) || damage.get() == null) return;
        float bypass = data(source).tensura$getBarrierBypassLevel();
        if (bypass >= 3.0F) victim.removeEffect(holder);
        else if (bypass < 1.0F) damage.set(damage.get() * 0.5F);
    }

    /**
     * ManasCore's pre-damage event, then the attacker's skills (onDamageEntity), the victim's
     * barrier effects, then the victim's skills (onBeingDamaged, where resistances act); any of
     * them may cancel the hit.
     */
    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        if (EntityEvents.LIVING_PRE_DAMAGED.invoker().hurt(victim, source, event.getAmount()).isFalse()) {
            event.setCanceled(true);
            return;
        }
        Changeable<Float> damage = Changeable.of(event.getAmount());
        if (source.getEntity() instanceof LivingEntity attacker && attacker != victim) {
            for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(attacker).getLearnedSkills()) {
                if (!instance.canInteractSkill(attacker)) continue;
                if (!instance.getSkill().onDamageEntity(instance, attacker, victim, source, damage)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
        barrier(victim, source, damage, TensuraMobEffects.PHYSICAL_BARRIER, isPhysicalAttack(source));
        barrier(victim, source, damage, TensuraMobEffects.MAGIC_BARRIER, isTensuraMagic(source));
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(victim).getLearnedSkills()) {
            if (!instance.canInteractSkill(victim)) continue;
            if (!instance.getSkill().onBeingDamaged(instance, victim, source, damage)) {
                event.setCanceled(true);
                return;
            }
        }
        event.setAmount(damage.get() == null ? 0.0F : Math.max(0.0F, damage.get()));
    }
}
