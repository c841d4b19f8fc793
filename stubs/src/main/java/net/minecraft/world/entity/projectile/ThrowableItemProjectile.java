// Stand-in (stubs/) for Minecraft's ThrowableItemProjectile: only the members the mod calls; see README.md.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    /**
     * Held in a plain field, unlike Minecraft, which keeps the item in synced entity data so
     * clients can show it.
     */
    private ItemStack item = ItemStack.EMPTY;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level) {
        super(type, x, y, z, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected abstract Item getDefaultItem();

    public void setItem(ItemStack stack) {
        this.item = stack.copyWithCount(1);
    }

    public ItemStack getItem() {
        return this.item.isEmpty() ? new ItemStack(this.getDefaultItem()) : this.item;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!this.item.isEmpty()) {
            tag.put("Item", this.item.save(this.registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Item")) {
            this.item = ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Item"));
        }
    }
}
