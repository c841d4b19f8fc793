// Stand-in (stubs/) for Tensura's TensuraTamableEntity: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.entity.template;

import io.github.manasmods.tensura.util.SubordinateHelper;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * A tamable Tensura mob that takes a subordinate's orders: a command (follow, stay, wander around
 * a position) and a behaviour (neutral, passive, aggressive, protect) that decides what it may
 * target while owned.
 */
public abstract class TensuraTamableEntity extends TamableAnimal implements NeutralMob {
    public static final int FOLLOW = 0;
    public static final int STAY = 1;
    public static final int WANDER = 2;
    public static final int NEUTRAL = 0;
    public static final int PASSIVE = 1;
    public static final int AGGRESSIVE = 2;
    public static final int PROTECT = 3;

    private int ownerCommand = FOLLOW;
    private int behaviour = NEUTRAL;
    private BlockPos wanderPos = BlockPos.ZERO;
    private int angerTime;
    @Nullable
    private UUID angerTarget;

    protected TensuraTamableEntity(EntityType<? extends TensuraTamableEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE, 2.0).add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_KNOCKBACK, 0.0);
    }

    public int getOwnerCommand() {
        return ownerCommand;
    }

    public void setOwnerCommand(int command) {
        this.ownerCommand = command;
        this.setOrderedToSit(command == STAY);
        this.setInSittingPose(command == STAY);
    }

    public int getBehaviour() {
        return behaviour;
    }

    public void setBehaviour(int behaviour) {
        this.behaviour = behaviour;
    }

    public boolean isWandering() {
        return ownerCommand == WANDER;
    }

    public BlockPos getWanderPos() {
        return wanderPos;
    }

    public void setWanderPos(BlockPos pos) {
        this.wanderPos = pos.immutable();
    }

    /**
     * Whether an owned mob may target this entity by its orders: never its owner or allies, nothing
     * while staying or passive; aggressive takes any hostile mob; neutral and protect answer attacks
     * on the owner and join the owner's own (protect also answers those on fellow subordinates), or
     * take what {@code extra} accepts.
     */
    public boolean shouldTarget(Mob mob, LivingEntity target, Predicate<LivingEntity> extra) {
        if (target == mob || !target.isAlive() || SubordinateHelper.isAlly(mob, target)) return false;
        if (mob instanceof TamableAnimal tamable && tamable.isOrderedToSit()) return false;
        int mode = mob instanceof TensuraTamableEntity tensura ? tensura.getBehaviour() : NEUTRAL;
        if (mode == PASSIVE) return false;
        if (mode == AGGRESSIVE && (target instanceof Enemy || target instanceof Mob hostile
                && hostile.getTarget() != null && SubordinateHelper.isAlly(mob, hostile.getTarget()))) return true;
        if (extra.test(target)) return true;
        LivingEntity owner = SubordinateHelper.getSubordinateOwner(mob);
        if (owner != null && (owner.getLastHurtByMob() == target || owner.getLastHurtMob() == target
                || target instanceof Mob attacker && attacker.getTarget() == owner)) return true;
        if (mode == PROTECT && target instanceof Mob attacker && attacker.getTarget() != null
                && attacker.getTarget() != mob && SubordinateHelper.isAlly(mob, attacker.getTarget())) return true;
        return false;
    }

    /** Whether an owned mob should drop its current target. */
    public boolean shouldStopTarget(Mob mob, LivingEntity target) {
        return !target.isAlive() || SubordinateHelper.isAlly(mob, target)
                || mob instanceof TamableAnimal tamable && tamable.isOrderedToSit()
                || mob instanceof TensuraTamableEntity tensura && tensura.getBehaviour() == PASSIVE;
    }

    /** Whether it sleeps at night (the host has no sleeping mobs). */
    public boolean canSleep() {
        return false;
    }

    /** Whether it regains health by itself, one point every two seconds. */
    public boolean shouldHeal() {
        return true;
    }

    /** Clears the vanilla owner (or sets a new one), standing up and leaving the tamed state. */
    public void resetOwner(@Nullable UUID owner) {
        this.setOwnerUUID(owner);
        this.setTame(owner != null, false);
        this.setOrderedToSit(false);
        this.setInSittingPose(false);
    }

    /** True while an owner steers it by the subordinate orders: sitting, or owned without a target. */
    protected boolean subordinateControlsFlight() {
        return SubordinateHelper.getSubordinateOwnerUUID(this) != null
                && (this.isOrderedToSit() || this.getTarget() == null);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        return super.mobInteract(player, hand);
    }

    @Override
    public int getRemainingPersistentAngerTime() {
        return angerTime;
    }

    @Override
    public void setRemainingPersistentAngerTime(int ticks) {
        this.angerTime = ticks;
    }

    @Override
    @Nullable
    public UUID getPersistentAngerTarget() {
        return angerTarget;
    }

    @Override
    public void setPersistentAngerTarget(@Nullable UUID target) {
        this.angerTarget = target;
    }

    @Override
    public void startPersistentAngerTimer() {
        this.angerTime = 400 + this.getRandom().nextInt(380);
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel server) {
            this.updatePersistentAnger(server, true);
            if (this.shouldHeal() && this.isAlive() && this.tickCount % 40 == 0
                    && this.getHealth() < this.getMaxHealth()) {
                this.heal(1.0F);
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("OwnerCommand", ownerCommand);
        tag.putInt("Behaviour", behaviour);
        tag.putLong("WanderPos", wanderPos.asLong());
        this.addPersistentAngerSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerCommand = tag.getInt("OwnerCommand");
        behaviour = tag.getInt("Behaviour");
        wanderPos = BlockPos.of(tag.getLong("WanderPos"));
        this.readPersistentAngerSaveData(this.level(), tag);
    }
}
