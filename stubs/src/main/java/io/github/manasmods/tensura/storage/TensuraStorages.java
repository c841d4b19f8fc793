// Stand-in (stubs/) for Tensura's TensuraStorages: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.storage;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import org.jetbrains.annotations.Nullable;

/**
 * Per-entity Tensura storages (existence, abilities, effects). The host's LivingEntity.tick
 * calls {@link #tickLiving}, which also ticks ManasCore's skills; {@link #bootstrap} joins
 * Tensura's damage handling to the game bus.
 */
public final class TensuraStorages {
    private static final Map<Entity, Existence> EXISTENCES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Entity, Ability> ABILITIES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Entity, EffectStorage> EFFECTS = Collections.synchronizedMap(new WeakHashMap<>());
    private static boolean bootstrapped;

    private TensuraStorages() {
    }

    /**
     * Tensura's start, run once (the host calls it before the mods): registers its skills,
     * magic, arts, attributes, effects, sounds, items and enchantments, and joins Tensura's and
     * ManasCore's damage handling to the game bus.
     */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (Class<?> registry : List.of(TensuraAttributes.class, TensuraMobEffects.class, TensuraSoundEvents.class,
                TensuraToolItems.class, TensuraEnchantments.class, UniqueSkills.class, ExtraSkills.class,
                ResistanceSkills.class, AspectualMagics.class, SpiritualMagics.class, MeleeArts.class,
                ProjectileArts.class)) {
            try {
                Class.forName(registry.getName(), true, registry.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        SkillRegistry.bindAll();
        TensuraDamageHelper.registerListeners();
    }

    @Nullable
    public static IExistence getExistenceFrom(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return null;
        return EXISTENCES.computeIfAbsent(entity, key -> new Existence(living));
    }

    @Nullable
    public static IAbility getAbilityFrom(Entity entity) {
        if (!(entity instanceof LivingEntity)) return null;
        return ABILITIES.computeIfAbsent(entity, key -> new Ability());
    }

    public static IEffect getEffectFrom(Entity entity) {
        return EFFECTS.computeIfAbsent(entity, key -> new EffectStorage());
    }

    /** One server tick of a living entity's skills and storages. */
    public static void tickLiving(LivingEntity entity) {
        bootstrap();
        if (entity.level().isClientSide()) return;
        SkillStorage.handleSkillTick(entity, entity.level(), SkillAPI.getSkillsFrom(entity));
        ((Existence) getExistenceFrom(entity)).tick(entity);
        ((EffectStorage) getEffectFrom(entity)).tick(entity);
    }

    /** Writes the entity's skills and storages into its saved tag. */
    public static void save(Entity entity, CompoundTag tag) {
        SkillAPI.getSkillsFrom(entity).save(tag);
        Existence existence = EXISTENCES.get(entity);
        if (existence != null) tag.put("tensura_existence", existence.save());
        EffectStorage effect = EFFECTS.get(entity);
        if (effect != null) {
            CompoundTag effects = new CompoundTag();
            effect.save(effects);
            tag.put("tensura_effects", effects);
        }
    }

    /** Reads what {@link #save} wrote. */
    public static void load(Entity entity, CompoundTag tag) {
        SkillAPI.getSkillsFrom(entity).load(tag);
        if (tag.contains("tensura_existence") && getExistenceFrom(entity) instanceof Existence existence) {
            existence.load(tag.getCompound("tensura_existence"));
        }
        if (tag.contains("tensura_effects")) {
            ((EffectStorage) getEffectFrom(entity)).load(tag.getCompound("tensura_effects"));
        }
    }

    static double attribute(LivingEntity entity, Holder<Attribute> attribute, double fallback) {
        if (entity.getAttributes() == null) return fallback;
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? fallback : instance.getValue();
    }

    /** The existence storage: pools start full on first use and regenerate every second. */
    private static final class Existence implements IExistence {
        private final java.lang.ref.WeakReference<LivingEntity> owner;
        private boolean initialized;
        private double ep;
        private double magicule;
        private double aura;
        private double spiritualHealth;
        private Alignment alignment = Alignment.DEFAULT;
        private Alignment originalAlignment = Alignment.DEFAULT;
        @Nullable
        private UUID permanentOwner;
        @Nullable
        private UUID temporaryOwner;
        @Nullable
        private UUID summoner;
        private boolean skippingEPDrop;
        private boolean trueHero;
        private boolean trueDemonLord;
        private final Set<UUID> neutralTargets = new HashSet<>();

        Existence(LivingEntity owner) {
            this.owner = new java.lang.ref.WeakReference<>(owner);
        }

        private Existence init() {
            LivingEntity entity = owner.get();
            if (initialized || entity == null || entity.getAttributes() == null) return this;
            initialized = true;
            magicule = attribute(entity, TensuraAttributes.MAX_MAGICULE, 0.0);
            aura = attribute(entity, TensuraAttributes.MAX_AURA, 0.0);
            spiritualHealth = attribute(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, 0.0);
            ep = magicule + aura;
            return this;
        }

        void tick(LivingEntity entity) {
            init();
            double maxSpiritual = attribute(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, 0.0);
            double maxMagicule = attribute(entity, TensuraAttributes.MAX_MAGICULE, 0.0);
            double maxAura = attribute(entity, TensuraAttributes.MAX_AURA, 0.0);
            if (entity.tickCount % 20 == 0 && entity.isAlive()) {
                spiritualHealth += attribute(entity, TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 0.0);
                magicule += maxMagicule * 0.005
                        * attribute(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, 1.0);
                aura += maxAura * 0.005 * attribute(entity, TensuraAttributes.AURA_REGENERATION_MULTIPLIER, 1.0);
            }
            spiritualHealth = Math.min(spiritualHealth, maxSpiritual);
            magicule = Math.min(magicule, maxMagicule);
            aura = Math.min(aura, maxAura);
        }

        @Override public double getEP() { return init().ep; }
        @Override public void setEP(double ep) { init().ep = Math.max(0.0, ep); }
        @Override public double getMagicule() { return init().magicule; }
        @Override public void setMagicule(double magicule) { init().magicule = Math.max(0.0, magicule); }
        @Override public double getAura() { return init().aura; }
        @Override public void setAura(double aura) { init().aura = Math.max(0.0, aura); }
        @Override public double getSpiritualHealth() { return init().spiritualHealth; }
        @Override public void setSpiritualHealth(double value) { init().spiritualHealth = Math.max(0.0, value); }
        @Override public Alignment getAlignment() { return alignment; }
        @Override public void setAlignment(Alignment alignment) { this.alignment = alignment; }
        @Override public Alignment getOriginalAlignment() { return originalAlignment; }
        @Override public void setOriginalAlignment(Alignment alignment) { this.originalAlignment = alignment; }
        @Override @Nullable public UUID getPermanentOwner() { return permanentOwner; }
        @Override public void setPermanentOwner(@Nullable UUID owner) { this.permanentOwner = owner; }
        @Override @Nullable public UUID getTemporaryOwner() { return temporaryOwner; }
        @Override public void setTemporaryOwner(@Nullable UUID owner) { this.temporaryOwner = owner; }
        @Override @Nullable public UUID getSummoner() { return summoner; }
        @Override public void setSkippingEPDrop(boolean skipping) { this.skippingEPDrop = skipping; }
        @Override public boolean isTrueHero() { return trueHero; }
        @Override public boolean isTrueDemonLord() { return trueDemonLord; }
        @Override public boolean isTargetNeutral(UUID target) { return neutralTargets.contains(target); }

        @Override public void removeNeutralTarget(UUID target) { neutralTargets.remove(target); }

        @Override
        public void markDirty() {
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putDouble("ep", ep);
            tag.putDouble("magicule", magicule);
            tag.putDouble("aura", aura);
            tag.putDouble("spiritualHealth", spiritualHealth);
            tag.putString("alignment", alignment.name());
            tag.putString("originalAlignment", originalAlignment.name());
            if (permanentOwner != null) tag.putUUID("permanentOwner", permanentOwner);
            if (temporaryOwner != null) tag.putUUID("temporaryOwner", temporaryOwner);
            if (summoner != null) tag.putUUID("summoner", summoner);
            tag.putBoolean("trueHero", trueHero);
            tag.putBoolean("trueDemonLord", trueDemonLord);
            return tag;
        }

        void load(CompoundTag tag) {
            initialized = true;
            ep = tag.getDouble("ep");
            magicule = tag.getDouble("magicule");
            aura = tag.getDouble("aura");
            spiritualHealth = tag.getDouble("spiritualHealth");
            alignment = Alignment.valueOf(tag.getString("alignment"));
            originalAlignment = Alignment.valueOf(tag.getString("originalAlignment"));
            permanentOwner = tag.hasUUID("permanentOwner") ? tag.getUUID("permanentOwner") : null;
            temporaryOwner = tag.hasUUID("temporaryOwner") ? tag.getUUID("temporaryOwner") : null;
            summoner = tag.hasUUID("summoner") ? tag.getUUID("summoner") : null;
            trueHero = tag.getBoolean("trueHero");
            trueDemonLord = tag.getBoolean("trueDemonLord");
        }
    }

    /** The active preset's nine slots, each a skill and a mode. */
    private static final class Ability implements IAbility {
        private final ManasSkill[] skills = new ManasSkill[9];
        private final int[] modes = new int[9];

        @Override
        public void setAbilitySlot(int slot, @Nullable ManasSkill skill, int mode) {
            if (slot < 0 || slot >= 9) return;
            skills[slot] = skill;
            modes[slot] = mode;
        }

        @Override
        public boolean isAbilityInActivePreset(ManasSkill skill, int mode) {
            for (int slot = 0; slot < 9; slot++) {
                if (skills[slot] == skill && modes[slot] == mode) return true;
            }
            return false;
        }
    }
}
