// Stand-in (stubs/) for Minecraft's Mob: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected int xpReward;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    @Nullable private LivingEntity target;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private boolean canPickUpLoot;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean aggressive;
    private boolean leftHanded;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = this.createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) {
            this.registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public MoveControl getMoveControl() {
        return this.moveControl;
    }

    public LookControl getLookControl() {
        return this.lookControl;
    }

    public JumpControl getJumpControl() {
        return this.jumpControl;
    }

    public Sensing getSensing() {
        return this.sensing;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    // --- target ---

    @Nullable
    public LivingEntity getTarget() {
        return this.target;
    }

    /** Posts LivingChangeTargetEvent; a cancelled event keeps the old target. */
    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target,
                LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
            this.target = event.getNewAboutToBeSetTarget();
        }
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = this.getBbWidth() * 2.0F * this.getBbWidth() * 2.0F + target.getBbWidth();
        return this.distanceToSqr(target.getX(), target.getY(), target.getZ()) <= reach;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = this.damageSources().mobAttack(this);
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            float knockback = (float) this.getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Mth.sin(this.getYRot() * (float) (Math.PI / 180.0)),
                        -Mth.cos(this.getYRot() * (float) (Math.PI / 180.0)));
                this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            this.setLastHurtMob(target);
        }
        return hurt;
    }

    // --- ai flags ---

    public boolean isNoAi() {
        return this.noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isPersistenceRequired() {
        return this.persistenceRequired;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean requiresCustomPersistence() {
        return this.isPassenger();
    }

    public boolean removeWhenFarAway(double distanceSqr) {
        return true;
    }

    public boolean canPickUpLoot() {
        return this.canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean wantsToPickUp(ItemStack stack) {
        return this.canPickUpLoot();
    }

    public boolean isLeftHanded() {
        return this.leftHanded;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    /**
     * Always false in this stub, unlike Minecraft's Mob, which reports whether a leash holder is
     * attached.
     */
    public boolean isLeashed() {
        return false;
    }

    /** Path costs per node type: the type's own malus (negative means never entered). */
    public float getPathfindingMalus(net.minecraft.world.level.pathfinder.PathType type) {
        return type.getMalus();
    }

    public void setBaby(boolean baby) {
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        this.setZza(speed);
    }

    // --- restriction (none in the host) ---

    public boolean isWithinRestriction(BlockPos pos) {
        // Always true in this stub, unlike Minecraft's Mob, which rejects positions outside a set
        // restriction center and radius.
        return true;
    }

    // --- equipment and drops ---

    public void setDropChance(EquipmentSlot slot, float chance) {
        this.dropChances.put(slot, chance);
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return this.dropChances.getOrDefault(slot, 0.085F);
    }

    /**
     * Empty in this stub, unlike Minecraft's Mob, which may give armor at random, scaled by
     * difficulty.
     */
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.getItemBySlot(slot);
            float chance = this.getEquipmentDropChance(slot);
            // Unlike Minecraft's Mob, this stub also drops items carrying the curse of vanishing,
            // and never randomly damages a dropped item whose chance is 1 or less.
            if (!stack.isEmpty() && chance > 0.0F && (recentlyHit || chance > 1.0F)
                    && this.random.nextFloat() < chance) {
                this.spawnAtLocation(stack);
                this.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    // --- spawning ---

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnData) {
        // Minecraft's Mob also adds a random follow-range bonus here; this stub only rolls
        // left-handedness.
        this.setLeftHanded(this.random.nextFloat() < 0.05F);
        return spawnData;
    }

    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType,
            BlockPos pos, RandomSource random) {
        // Minecraft asks the block below whether it is a valid spawn for the type; this stub
        // accepts any non-air block.
        return MobSpawnType.isSpawner(spawnType) || !level.getBlockState(pos.below()).isAir();
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        return true;
    }

    public boolean checkSpawnObstruction(LevelReader level) {
        return !level.containsAnyLiquid(this.getBoundingBox()) && level.noCollision(this);
    }

    public int getMaxSpawnClusterSize() {
        return 4;
    }

    /**
     * Despawns a mob that may despawn: in peaceful if it should, or when the nearest player is
     * beyond its category's despawn distance (or, now and then, beyond 32 blocks after idling).
     */
    public void checkDespawn() {
        if (this.level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL && this.shouldDespawnInPeaceful()) {
            this.discard();
        } else if (!this.isPersistenceRequired() && !this.requiresCustomPersistence()) {
            // No despawn event is posted here, unlike NeoForge's Mob, which lets event listeners
            // allow or deny the despawn.
            Entity nearest = this.level().getNearestPlayer(this, -1.0);
            if (nearest != null) {
                double distance = nearest.distanceToSqr(this);
                int despawn = this.getType().getCategory().getDespawnDistance();
                int noDespawn = this.getType().getCategory().getNoDespawnDistance();
                if (distance > despawn * despawn && this.removeWhenFarAway(distance)) {
                    this.discard();
                } else if (this.noActionTime > 600 && this.random.nextInt(800) == 0 && distance > noDespawn * noDespawn
                        && this.removeWhenFarAway(distance)) {
                    this.discard();
                } else if (distance < noDespawn * noDespawn) {
                    this.noActionTime = 0;
                }
            }
        } else {
            this.noActionTime = 0;
        }
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    // --- interaction ---

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        // Minecraft's Mob also handles leashing, name tags and spawn eggs before mobInteract; this
        // stub only checks that the mob is alive.
        if (!this.isAlive()) {
            return InteractionResult.PASS;
        }
        return this.mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // --- ticking ---

    @Override
    protected void serverAiStep() {
        this.noActionTime++;
        this.sensing.tick();
        if ((this.tickCount + this.getId()) % 2 != 0 && this.tickCount > 1) {
            this.targetSelector.tickRunningGoals(false);
            this.goalSelector.tickRunningGoals(false);
        } else {
            this.targetSelector.tick();
            this.goalSelector.tick();
        }
        this.navigation.tick();
        this.customServerAiStep();
        this.moveControl.tick();
        this.lookControl.tick();
        this.jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    @Override
    public boolean isEffectiveAi() {
        return super.isEffectiveAi() && !this.isNoAi();
    }

    @Override
    public void tick() {
        if (!this.level().isClientSide() && !this.isRemoved()) {
            this.checkDespawn();
            if (this.isRemoved()) {
                return;
            }
        }
        super.tick();
        if (!this.level().isClientSide() && this.tickCount % 5 == 0) {
            this.updateControlFlags();
        }
    }

    protected void updateControlFlags() {
    }

    /** Picks up wanted items lying within reach, when allowed to and the mobGriefing rule is on. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (!this.level().isClientSide() && this.canPickUpLoot() && this.isAlive() && !this.dead
                && this.level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_MOBGRIEFING)) {
            for (net.minecraft.world.entity.item.ItemEntity item : this.level().getEntitiesOfClass(
                    net.minecraft.world.entity.item.ItemEntity.class, this.getBoundingBox().inflate(1.0, 0.0, 1.0), e -> true)) {
                if (!item.isRemoved() && !item.getItem().isEmpty() && !item.hasPickUpDelay() && this.wantsToPickUp(item.getItem())) {
                    this.pickUpItem(item);
                }
            }
        }
    }

    /** Takes the stack into the main hand when that is empty. */
    protected void pickUpItem(net.minecraft.world.entity.item.ItemEntity item) {
        ItemStack stack = item.getItem();
        // Unlike Minecraft's Mob, which picks a slot for the item and may swap out a worse held
        // item, this stub only fills an empty main hand.
        if (this.getMainHandItem().isEmpty()) {
            this.onItemPickup(item);
            this.setItemSlot(EquipmentSlot.MAINHAND, stack.split(1));
            this.setDropChance(EquipmentSlot.MAINHAND, 2.0F);
            if (stack.isEmpty()) {
                item.discard();
            }
        }
    }

    protected void onItemPickup(net.minecraft.world.entity.item.ItemEntity item) {
    }

    // --- save and load ---

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Equipment, drop chances and leash are neither saved nor loaded in this stub, unlike
        // Minecraft's Mob.
        tag.putBoolean("CanPickUpLoot", this.canPickUpLoot());
        tag.putBoolean("PersistenceRequired", this.persistenceRequired);
        tag.putBoolean("LeftHanded", this.isLeftHanded());
        if (this.isNoAi()) {
            tag.putBoolean("NoAI", true);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("CanPickUpLoot")) {
            this.setCanPickUpLoot(tag.getBoolean("CanPickUpLoot"));
        }
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        this.setLeftHanded(tag.getBoolean("LeftHanded"));
        this.setNoAi(tag.getBoolean("NoAI"));
    }
}
