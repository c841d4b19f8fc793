package dev.weltatra.tensuraallthebosses.entity.murderer;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.entity.BossSubordinateEntity;

import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * What the Murderer and its decoys share: the synced move, its ticks and the awakened flag, the
 * knives in both hands and the skin. A decoy is drawn by the same renderer as the boss.
 */
public abstract class MurdererBody extends BossSubordinateEntity {
    private static final EntityDataAccessor<Integer> MOVE = SynchedEntityData.defineId(MurdererBody.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MOVE_TICKS = SynchedEntityData.defineId(MurdererBody.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(MurdererBody.class, EntityDataSerializers.BOOLEAN);
    /** The AWAKEN tick on which the shadows collapse and the awakened skin shows. */
    private static final int AWAKEN_REVEAL = 56;

    /** Server-side move clock; the synced MOVE_TICKS mirrors it for the client. */
    protected int moveTick;

    protected MurdererBody(EntityType<? extends MurdererBody> type, Level level) {
        super(type, level);
        this.setCanPickUpLoot(false);
    }

    @Override protected Brain.Provider<?> brainProvider() {
        return Brain.provider(List.of(
                MemoryModuleType.HOME,
                MemoryModuleType.HURT_BY,
                MemoryModuleType.HURT_BY_ENTITY,
                MemoryModuleType.LAST_SLEPT,
                MemoryModuleType.LAST_WOKEN
        ), List.of());
    }

    @Override protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // MOVE defaults to ordinal 0, which is NONE.
        builder.define(MOVE, 0);
        builder.define(MOVE_TICKS, 0);
        builder.define(AWAKENED, false);
    }

    public MurdererMove getMove() {
        return MurdererMove.byId(this.entityData.get(MOVE));
    }

    public int getMoveTicks() {
        return this.entityData.get(MOVE_TICKS);
    }

    public boolean isAwakened() {
        return this.entityData.get(AWAKENED);
    }

    /** Starts a move from tick 0. */
    protected void pose(final MurdererMove move) {
        this.moveTick = 0;
        this.entityData.set(MOVE_TICKS, 0);
        this.entityData.set(MOVE, move.ordinal());
    }

    /** Advances the move clock by one tick and syncs it. */
    protected void advancePose() {
        this.entityData.set(MOVE_TICKS, ++this.moveTick);
    }

    @Override public ResourceLocation getTextureLocation() {
        // While AWAKEN plays, the awakened skin appears only from the reveal tick.
        final boolean awakened = this.isAwakened()
                && (this.getMove() != MurdererMove.AWAKEN || this.getMoveTicks() >= AWAKEN_REVEAL);
        return TensuraAllTheBosses.id("textures/entity/murderer" + (awakened ? "_awakened" : "") + ".png");
    }

    /** A dummy-tagged dagger in each hand; they never drop. */
    protected void equipKnives() {
        for (final EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            final ItemStack knife = TensuraToolItems.CENTIPEDE_DAGGER.get().getDefaultInstance();
            knife.set(TensuraDataComponents.DUMMY_ITEM.get(), true);
            this.inventory.setItem(this.getSlotId(slot), knife);
        }
        this.updateContainerEquipment();
    }

    @Override protected void populateDefaultEquipmentSlots(final RandomSource random, final DifficultyInstance difficulty) {
    }

    @Override protected float getEquipmentDropChance(final EquipmentSlot slot) {
        return 0.0F;
    }

    @Override public boolean wantsToPickUp(final ItemStack stack) {
        return false;
    }

    @Override public boolean shouldShowName() {
        return false;
    }

    @Override public boolean canSleep() {
        return false;
    }

    @Override public boolean shouldHeal() {
        return false;
    }

    /** Always stays untamed. */
    @Override public void setTame(final boolean tame, final boolean effects) {
        super.setTame(false, effects);
    }

    @Override public boolean causeFallDamage(final float distance, final float multiplier, final DamageSource source) {
        return false;
    }
}
