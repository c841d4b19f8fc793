// Stand-in (stubs/) for Minecraft's ItemEntity: only the members the mod calls; see README.md.
package net.minecraft.world.entity.item;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack: falls, ages, and despawns after five minutes. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;
    @Nullable private UUID thrower;
    @Nullable private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        this.setPos(x, y, z);
        this.setDeltaMovement(level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
        this.setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public boolean hasPickUpDelay() {
        return this.pickupDelay > 0;
    }

    public int getAge() {
        return this.age;
    }

    public void setTarget(@Nullable UUID target) {
        this.target = target;
    }

    @Override
    public void tick() {
        if (this.getItem().isEmpty()) {
            this.discard();
            return;
        }
        super.tick();
        if (this.pickupDelay > 0 && this.pickupDelay != 32767) {
            this.pickupDelay--;
        }
        this.applyGravity();
        this.move(MoverType.SELF, this.getDeltaMovement());
        // Ground friction is fixed at the default 0.6, unlike Minecraft, which reads the block
        // below (ice slides farther); the stack also never bounces on landing, floats in water or
        // merges with nearby stacks.
        float friction = this.onGround() ? 0.6F * 0.98F : 0.98F;
        this.setDeltaMovement(this.getDeltaMovement().multiply(friction, 0.98, friction));
        if (this.age != -32768) {
            this.age++;
        }
        if (!this.level().isClientSide() && this.age >= LIFETIME) {
            this.discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source) || this.level().isClientSide()) {
            return false;
        }
        // Every stack takes damage, unlike Minecraft, where for example a nether star ignores
        // explosions.
        this.health = (int) (this.health - amount);
        if (this.health <= 0) {
            this.discard();
        }
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) this.health);
        tag.putShort("Age", (short) this.age);
        // The UUID given to setTarget is never saved or read, unlike Minecraft, which stores it as
        // Owner.
        tag.putShort("PickupDelay", (short) this.pickupDelay);
        if (this.thrower != null) {
            tag.putUUID("Thrower", this.thrower);
        }
        if (!this.getItem().isEmpty()) {
            tag.put("Item", this.getItem().save(this.registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.health = tag.getShort("Health");
        this.age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) {
            this.pickupDelay = tag.getShort("PickupDelay");
        }
        if (tag.hasUUID("Thrower")) {
            this.thrower = tag.getUUID("Thrower");
        }
        if (tag.contains("Item")) {
            this.setItem(ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Item")));
        }
        if (this.getItem().isEmpty()) {
            this.discard();
        }
    }
}
