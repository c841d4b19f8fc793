// Stand-in (stubs/) for Minecraft's LivingEntity: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected Brain<?> brain;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected boolean dead;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private int noJumpDelay;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private float lerpYRot;
    private float lerpXRot;
    private int lerpSteps;
    private float speed;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float attackAnim;
    public float oAttackAnim;
    protected float lastHurt;
    protected int noActionTime;
    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable private DamageSource lastDamageSource;
    private long lastDamageStamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = this.getMaxHealth();
        this.yHeadRot = this.getYRot();
        this.brain = this.brainProvider().makeBrain();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return io.github.manasmods.tensura.registry.attribute.TensuraAttributes.addTo(AttributeSupplier.builder()).add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.JUMP_STRENGTH);
    }

    /**
     * Empty here, so health lives in a plain field and nothing is synched to clients, unlike
     * Minecraft, which defines living-entity data such as health at this point.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected Brain.Provider<?> brainProvider() {
        return Brain.provider(List.of(), List.of());
    }

    public Brain<?> getBrain() {
        return this.brain;
    }

    // --- attributes ---

    public AttributeMap getAttributes() {
        return this.attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return this.attributes.getValue(attribute);
    }

    public int getArmorValue() {
        return Mth.floor(this.getAttributeValue(Attributes.ARMOR));
    }

    public float getScale() {
        return (float) this.getAttributeValue(Attributes.SCALE);
    }

    @Override
    public float maxUpStep() {
        return (float) this.getAttributeValue(Attributes.STEP_HEIGHT);
    }

    @Override
    protected double getDefaultGravity() {
        return this.getAttributeValue(Attributes.GRAVITY);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return this.getDefaultDimensions(pose).scale(this.getScale());
    }

    /**
     * The pose and age scale are ignored here, unlike Minecraft, which returns a fixed sleeping
     * size for the sleeping pose and otherwise scales the type's size by age.
     */
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return this.getType().getDimensions();
    }

    // --- health ---

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, this.getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return this.absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Mth.clamp(amount, 0.0F, this.getMaxAbsorption());
    }

    public float getMaxAbsorption() {
        return (float) this.getAttributeValue(Attributes.MAX_ABSORPTION);
    }

    public boolean isDeadOrDying() {
        return this.getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.getHealth() > 0.0F;
    }

    public void heal(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return;
        }
        amount = event.getAmount();
        float current = this.getHealth();
        if (current > 0.0F && amount > 0.0F) {
            this.setHealth(current + amount);
        }
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    @Override
    public boolean isPushable() {
        return this.isAlive() && !this.isSpectator();
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean attackable() {
        return true;
    }

    public boolean isBaby() {
        return false;
    }

    /**
     * Fixed false here, unlike Minecraft, which reports sleeping whenever a sleeping position is
     * set.
     */
    public boolean isSleeping() {
        return false;
    }

    /**
     * Fixed false here, unlike Minecraft, which checks for a raised shield in use.
     */
    public boolean isBlocking() {
        return false;
    }

    /**
     * Fixed false here, unlike Minecraft, which reads a shared flag that is set while gliding with
     * an elytra.
     */
    public boolean isFallFlying() {
        return false;
    }

    public int getFallFlyingTicks() {
        return 0;
    }

    public boolean shouldDropExperience() {
        return !this.isBaby();
    }

    /**
     * Fixed false here, unlike Minecraft, which checks the block at the feet, such as ladders and
     * vines.
     */
    public boolean onClimbable() {
        return false;
    }

    public boolean isAffectedByPotions() {
        return !this.isDeadOrDying();
    }

    public boolean canBeSeenAsEnemy() {
        return !this.isInvulnerable() && this.canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !this.isSpectator() && this.isAlive();
    }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player player && this.level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL)
                && target.canBeSeenAsEnemy();
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != this.level()) {
            return false;
        }
        Vec3 from = new Vec3(this.getX(), this.getEyeY(), this.getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) {
            return false;
        }
        return this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // --- damage ---

    /**
     * The damage path in the real order: LivingIncomingDamageEvent (cancellable, amount settable),
     * invulnerability ticks, actuallyHurt (armor, LivingDamageEvent.Pre, absorption, health,
     * LivingDamageEvent.Post), knockback, and death (LivingDeathEvent, then LivingDropsEvent).
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source) || this.level().isClientSide() || this.isDeadOrDying()) {
            return false;
        }
        if (source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && this.fireImmune()) {
            return false;
        }
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) {
            return false;
        }
        amount = container.getNewDamage();
        if (this.isSleeping()) {
            this.stopSleeping();
        }
        this.noActionTime = 0;
        if (amount < 0.0F) {
            amount = 0.0F;
        }
        // There is no shield-blocking step here, unlike Minecraft, where a raised shield facing
        // the attack can stop the damage before it is applied.
        boolean fullHit = true;
        if (this.invulnerableTime > 10 && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= this.lastHurt) {
                return false;
            }
            this.actuallyHurt(source, amount - this.lastHurt, container);
            this.lastHurt = amount;
            fullHit = false;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            this.actuallyHurt(source, amount, container);
            this.hurtDuration = 10;
            this.hurtTime = this.hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living && !source.is(net.minecraft.tags.DamageTypeTags.NO_ANGER)) {
                this.setLastHurtByMob(living);
            }
            if (attacker instanceof Player player) {
                this.lastHurtByPlayerTime = 100;
                this.lastHurtByPlayer = player;
            }
        }
        if (fullHit) {
            this.markHurt();
            if (!source.is(net.minecraft.tags.DamageTypeTags.NO_KNOCKBACK)) {
                Entity direct = source.getDirectEntity();
                if (direct != null) {
                    double dx = direct.getX() - this.getX();
                    double dz = direct.getZ() - this.getZ();
                    while (dx * dx + dz * dz < 1.0E-4) {
                        dx = (this.random.nextDouble() - this.random.nextDouble()) * 0.01;
                        dz = (this.random.nextDouble() - this.random.nextDouble()) * 0.01;
                    }
                    this.knockback(0.4, dx, dz);
                }
            }
        }
        // Death follows at once here, unlike Minecraft, which first lets a held totem of undying
        // cancel the death.
        if (this.isDeadOrDying()) {
            this.die(source);
        } else {
            this.lastDamageSource = source;
            this.lastDamageStamp = this.level().getGameTime();
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount, DamageContainer container) {
        if (this.isInvulnerableTo(source)) {
            return;
        }
        amount = this.getDamageAfterArmorAbsorb(source, amount);
        amount = this.getDamageAfterMagicAbsorb(source, amount);
        container.setNewDamage(amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        amount = Math.max(container.getNewDamage(), 0.0F);
        float absorbed = Math.min(amount, this.getAbsorptionAmount());
        this.setAbsorptionAmount(this.getAbsorptionAmount() - absorbed);
        float dealt = amount - absorbed;
        if (dealt != 0.0F) {
            // No combat-tracker entry or damage statistic is recorded here, unlike Minecraft.
            this.setHealth(this.getHealth() - dealt);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
        io.github.manasmods.tensura.event.TensuraEntityEvents.LIVING_POST_DAMAGE.invoker().damage(this, source, amount);
        this.lastDamageSource = source;
        this.lastDamageStamp = this.level().getGameTime();
    }

    /**
     * Worn armor loses no durability here, unlike Minecraft, which damages armor pieces before
     * this reduction.
     */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) {
            return amount;
        }
        float armor = this.getArmorValue();
        float toughness = (float) this.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float f = 2.0F + toughness / 4.0F;
        float reduced = Mth.clamp(armor - amount / f, armor * 0.2F, 20.0F);
        return amount * (1.0F - reduced / 25.0F);
    }

    /**
     * Only resistance is applied here, unlike Minecraft, which also subtracts enchantment
     * protection after the resistance step.
     */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_EFFECTS)) {
            return amount;
        }
        MobEffectInstance resistance = this.getEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_RESISTANCE)) {
            int level = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - level) / 25.0F, 0.0F);
        }
        return amount;
    }

    /**
     * No LivingKnockBackEvent is posted here, unlike NeoForge, whose listeners can change or
     * cancel the knockback.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength > 0.0) {
            this.hasImpulse = true;
            Vec3 motion = this.getDeltaMovement();
            Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
            this.setDeltaMovement(motion.x / 2.0 - push.x, this.onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                    motion.z / 2.0 - push.z);
        }
    }

    /**
     * No LivingFallEvent is posted and jump boost does not shorten the fall here, unlike NeoForge
     * and Minecraft.
     */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        double safe = this.getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        int damage = Mth.ceil((distance - safe) * multiplier * this.getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (damage > 0) {
            this.hurt(source, damage);
            return true;
        }
        return false;
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        if (this.isRemoved() || this.dead) {
            return;
        }
        Entity killer = source.getEntity();
        LivingEntity credit = this.getKillCredit();
        this.dead = true;
        if (this.level() instanceof net.minecraft.server.level.ServerLevel server) {
            if (killer instanceof LivingEntity living) {
                living.killedEntity(server, this);
            }
            this.dropAllDeathLoot(server, source);
        }
        this.setPose(Pose.DYING);
        if (credit != null) {
            credit.awardKillScore(this, 0, source);
        }
    }

    public boolean killedEntity(net.minecraft.server.level.ServerLevel level, LivingEntity victim) {
        return true;
    }

    public void awardKillScore(Entity victim, int score, DamageSource source) {
    }

    private List<ItemEntity> capturedDrops;

    /**
     * This skips the loot table, the doMobLoot game rule and experience orbs, unlike Minecraft, so
     * only dropCustomDeathLoot and dropEquipment can fill the drop list.
     */
    protected void dropAllDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source) {
        this.capturedDrops = new ArrayList<>();
        boolean recentlyHit = this.lastHurtByPlayerTime > 0;
        this.dropCustomDeathLoot(level, source, recentlyHit);
        this.dropEquipment();
        List<ItemEntity> drops = this.capturedDrops;
        this.capturedDrops = null;
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, recentlyHit);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
            for (ItemEntity item : event.getDrops()) {
                level.addFreshEntity(item);
            }
        }
    }

    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    @Nullable
    @Override
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (this.capturedDrops == null) {
            return super.spawnAtLocation(stack, yOffset);
        }
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getY() + yOffset, this.getZ(), stack);
        item.setDefaultPickUpDelay();
        this.capturedDrops.add(item);
        return item;
    }

    protected void tickDeath() {
        this.deathTime++;
        if (this.deathTime >= 20 && !this.level().isClientSide() && !this.isRemoved()) {
            this.remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void kill() {
        this.hurt(this.damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Nullable
    public LivingEntity getKillCredit() {
        if (this.lastHurtByPlayer != null) {
            return this.lastHurtByPlayer;
        }
        return this.lastHurtByMob;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.tickCount;
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = this.tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return this.lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
        } else {
            this.lastHurtMob = null;
        }
        this.lastHurtMobTimestamp = this.tickCount;
    }

    @Nullable
    public DamageSource getLastDamageSource() {
        if (this.level().getGameTime() - this.lastDamageStamp > 40L) {
            this.lastDamageSource = null;
        }
        return this.lastDamageSource;
    }

    public boolean doHurtTarget(Entity target) {
        this.setLastHurtMob(target);
        return false;
    }

    public void swing(InteractionHand hand) {
        this.swing(hand, false);
    }

    /**
     * Here the swing lasts a fixed 6 ticks and updateSelf is ignored, unlike Minecraft, which
     * derives the length from effects such as haste and mining fatigue and sends an animation
     * packet from the server.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
        if (!this.swinging || this.swingTime >= 3 || this.swingTime < 0) {
            this.swingTime = -1;
            this.swinging = true;
            this.swingingArm = hand;
        }
    }

    protected void updateSwingTime() {
        if (this.swinging) {
            this.swingTime++;
            if (this.swingTime >= 6) {
                this.swingTime = 0;
                this.swinging = false;
            }
        } else {
            this.swingTime = 0;
        }
        this.attackAnim = this.swingTime / 6.0F;
    }

    public void stopSleeping() {
    }

    // --- effects ---

    public Collection<MobEffectInstance> getActiveEffects() {
        return this.activeEffects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect);
    }

    public boolean addEffect(MobEffectInstance instance) {
        return this.addEffect(instance, null);
    }

    /**
     * No MobEffectEvent.Added is posted here, unlike NeoForge.
     */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!this.canBeAffected(instance, source)) {
            return false;
        }
        MobEffectInstance existing = this.activeEffects.get(instance.getEffect());
        if (existing == null) {
            this.activeEffects.put(instance.getEffect(), instance);
            this.onEffectAdded(instance, source);
            return true;
        }
        if (existing.update(instance)) {
            this.onEffectUpdated(existing, true, source);
            return true;
        }
        return false;
    }

    /**
     * Fixed true here, unlike Minecraft, which refuses some effects for entity types tagged as
     * immune, such as poison and regeneration for the undead.
     */
    public boolean canBeAffected(MobEffectInstance instance) {
        return true;
    }

    private boolean canBeAffected(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, instance);
        NeoForge.EVENT_BUS.post(event);
        return switch (event.getResult()) {
            case APPLY -> true;
            case DO_NOT_APPLY -> false;
            default -> this.canBeAffected(instance);
        };
    }

    @Nullable
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return this.activeEffects.remove(effect);
    }

    /**
     * No cancellable MobEffectEvent.Remove is posted here, unlike NeoForge.
     */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = this.removeEffectNoUpdate(effect);
        if (removed == null) {
            return false;
        }
        this.onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        if (this.level().isClientSide() || this.activeEffects.isEmpty()) {
            return false;
        }
        for (Holder<MobEffect> effect : new ArrayList<>(this.activeEffects.keySet())) {
            this.removeEffect(effect);
        }
        return true;
    }

    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
        if (!this.level().isClientSide()) {
            instance.getEffect().value().addAttributeModifiers(this.attributes, instance.getAmplifier());
            instance.getEffect().value().onEffectAdded(this, instance.getAmplifier());
            instance.getEffect().value().onEffectStarted(this, instance.getAmplifier());
        }
    }

    protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, @Nullable Entity source) {
        if (reapply && !this.level().isClientSide()) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(this.attributes);
            effect.addAttributeModifiers(this.attributes, instance.getAmplifier());
        }
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        if (!this.level().isClientSide()) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(this.attributes);
            if (effect instanceof io.github.manasmods.tensura.effect.template.TensuraMobEffect tensura) {
                tensura.onEffectRemoved(this, instance);
                tensura.onAttributeRemoved(this, instance);
            }
        }
    }

    protected void tickEffects() {
        Iterator<Holder<MobEffect>> it = this.activeEffects.keySet().iterator();
        List<MobEffectInstance> expired = new ArrayList<>();
        while (it.hasNext()) {
            Holder<MobEffect> key = it.next();
            MobEffectInstance instance = this.activeEffects.get(key);
            // Because the callback is empty, a hidden effect that takes over is not reapplied to
            // the attributes, and no MobEffectEvent.Expired is posted, unlike NeoForge and
            // Minecraft.
            if (!instance.tick(this, () -> { })) {
                if (!this.level().isClientSide()) {
                    it.remove();
                    expired.add(instance);
                }
            }
        }
        for (MobEffectInstance instance : expired) {
            this.onEffectRemoved(instance);
        }
    }

    // --- equipment ---

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // --- rotation ---

    @Override
    public float getYHeadRot() {
        return this.yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // --- ticking and movement ---

    @Override
    public void tick() {
        super.tick();
        this.refreshDirtyAttributes();
        this.aiStep();
        this.updateSwingTime();
        double dx = this.getX() - this.xo;
        double dz = this.getZ() - this.zo;
        float distance = (float) Math.sqrt(dx * dx + dz * dz);
        // Here the body snaps to the yaw once the entity moves, unlike Minecraft, which turns the
        // body gradually toward the heading and the head.
        if (distance > 0.0025000002F) {
            this.yBodyRot = this.getYRot();
        }
        this.walkAnimation.update(Math.min(distance * 4.0F, 1.0F), 0.4F);
        io.github.manasmods.tensura.storage.TensuraStorages.tickLiving(this);
    }

    private void refreshDirtyAttributes() {
        java.util.Set<AttributeInstance> dirty = this.attributes.getAttributesToUpdate();
        for (AttributeInstance instance : List.copyOf(dirty)) {
            this.onAttributeUpdated(instance.getAttribute());
        }
        dirty.clear();
    }

    /** A changed scale resizes the box; a lowered max health caps the health. */
    protected void onAttributeUpdated(Holder<Attribute> attribute) {
        if (attribute.is(Attributes.MAX_HEALTH.unwrapKey().orElseThrow())) {
            float max = this.getMaxHealth();
            if (this.getHealth() > max) {
                this.setHealth(max);
            }
        } else if (attribute.is(Attributes.SCALE.unwrapKey().orElseThrow())) {
            this.refreshDimensions();
        }
    }

    @Override
    public void baseTick() {
        this.oAttackAnim = this.attackAnim;
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
        super.baseTick();
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
        if (this.isDeadOrDying() && this.level() != null) {
            this.tickDeath();
        }
        if (this.lastHurtByPlayerTime > 0) {
            this.lastHurtByPlayerTime--;
        } else {
            this.lastHurtByPlayer = null;
        }
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.isAlive() || this.tickCount - this.lastHurtByMobTimestamp > 100)) {
            this.setLastHurtByMob(null);
        }
        this.tickEffects();
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYRot = yRot;
        this.lerpXRot = xRot;
        this.lerpSteps = steps;
    }

    public void aiStep() {
        if (this.noJumpDelay > 0) {
            this.noJumpDelay--;
        }
        if (this.lerpSteps > 0) {
            double step = 1.0 / this.lerpSteps--;
            this.setPos(Mth.lerp(step, this.getX(), this.lerpX), Mth.lerp(step, this.getY(), this.lerpY),
                    Mth.lerp(step, this.getZ(), this.lerpZ));
            this.setYRot(Mth.rotLerp((float) step, this.getYRot(), this.lerpYRot));
            this.setXRot((float) Mth.lerp(step, this.getXRot(), this.lerpXRot));
        }
        Vec3 motion = this.getDeltaMovement();
        double mx = Math.abs(motion.x) < 0.003 ? 0.0 : motion.x;
        double my = Math.abs(motion.y) < 0.003 ? 0.0 : motion.y;
        double mz = Math.abs(motion.z) < 0.003 ? 0.0 : motion.z;
        this.setDeltaMovement(mx, my, mz);
        if (this.isImmobile()) {
            this.jumping = false;
            this.xxa = 0.0F;
            this.zza = 0.0F;
        } else if (this.isEffectiveAi()) {
            this.serverAiStep();
        }
        if (this.jumping && this.isAffectedByFluids() && this.isInWater()) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.04, 0.0));
        } else if (this.jumping && this.onGround() && this.noJumpDelay == 0) {
            this.jumpFromGround();
            this.noJumpDelay = 10;
        }
        this.xxa *= 0.98F;
        this.zza *= 0.98F;
        this.travel(new Vec3(this.xxa, this.yya, this.zza));
        this.pushEntities();
    }

    protected boolean isAffectedByFluids() {
        return true;
    }

    protected boolean isImmobile() {
        return this.isDeadOrDying();
    }

    public boolean isEffectiveAi() {
        return !this.level().isClientSide();
    }

    protected void serverAiStep() {
    }

    protected void pushEntities() {
        if (this.level().isClientSide()) {
            return;
        }
        for (Entity other : this.level().getEntities(this, this.getBoundingBox(), e -> e.isPushable() && e != this)) {
            this.doPush(other);
        }
    }

    protected void doPush(Entity other) {
        other.push(this);
    }

    /**
     * No lava, levitation, climbing or elytra movement is handled here, unlike Minecraft.
     */
    public void travel(Vec3 input) {
        if (!this.isEffectiveAi()) {
            return;
        }
        double gravity = this.getGravity();
        if (this.isInWater() && this.isAffectedByFluids()) {
            this.moveRelative(0.02F, input);
            this.move(MoverType.SELF, this.getDeltaMovement());
            Vec3 motion = this.getDeltaMovement().multiply(0.8, 0.8, 0.8);
            this.setDeltaMovement(motion.x, motion.y - gravity / 16.0, motion.z);
            return;
        }
        float friction = this.onGround() ? this.level().getBlockState(this.getBlockPosBelowThatAffectsMyMovement())
                .getBlock().getFriction() * 0.91F : 0.91F;
        float acceleration = this.onGround() ? this.getSpeed() * (0.21600002F / (friction * friction * friction)) : 0.02F;
        this.moveRelative(acceleration, input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 motion = this.getDeltaMovement();
        double y = motion.y;
        if (!this.isNoGravity()) {
            y -= gravity;
        }
        this.setDeltaMovement(motion.x * friction, y * 0.98F, motion.z * friction);
    }

    public void moveRelative(float amount, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) {
            return;
        }
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(amount);
        float sin = Mth.sin(this.getYRot() * (float) (Math.PI / 180.0));
        float cos = Mth.cos(this.getYRot() * (float) (Math.PI / 180.0));
        Vec3 world = new Vec3(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin);
        this.setDeltaMovement(this.getDeltaMovement().add(world));
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    /**
     * Only the attribute is read here, unlike Minecraft, which also multiplies it by the block's
     * jump factor and adds jump boost.
     */
    protected float getJumpPower() {
        return (float) this.getAttributeValue(Attributes.JUMP_STRENGTH);
    }

    /**
     * No LivingJumpEvent is posted here, unlike NeoForge.
     */
    public void jumpFromGround() {
        float power = this.getJumpPower();
        if (power > 1.0E-5F) {
            Vec3 motion = this.getDeltaMovement();
            this.setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
            if (this.isSprinting()) {
                float yaw = this.getYRot() * (float) (Math.PI / 180.0);
                this.addDeltaMovement(new Vec3(-Mth.sin(yaw) * 0.2, 0.0, Mth.cos(yaw) * 0.2));
            }
            this.hasImpulse = true;
        }
    }

    // --- save and load ---

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", this.getHealth());
        io.github.manasmods.tensura.storage.TensuraStorages.save(this, tag);
        tag.putShort("HurtTime", (short) this.hurtTime);
        tag.putShort("DeathTime", (short) this.deathTime);
        tag.putFloat("AbsorptionAmount", this.getAbsorptionAmount());
        tag.put("attributes", this.attributes.save());
        if (!this.activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance instance : this.activeEffects.values()) {
                effects.add(instance.save());
            }
            tag.put("active_effects", effects);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        this.setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        io.github.manasmods.tensura.storage.TensuraStorages.load(this, tag);
        if (tag.contains("attributes", Tag.TAG_LIST)) {
            this.attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        }
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(effects.getCompound(i));
                if (instance != null) {
                    this.activeEffects.put(instance.getEffect(), instance);
                    instance.getEffect().value().addAttributeModifiers(this.attributes, instance.getAmplifier());
                }
            }
        }
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) {
            this.setHealth(tag.getFloat("Health"));
        }
        this.hurtTime = tag.getShort("HurtTime");
        this.deathTime = tag.getShort("DeathTime");
    }
}
