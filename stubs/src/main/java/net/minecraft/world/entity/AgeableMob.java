// Stand-in (stubs/) for Minecraft's AgeableMob: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import org.jetbrains.annotations.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        // Only stores the value, whereas Minecraft also updates the synced baby flag and calls
        // ageBoundaryReached when the age crosses zero.
        this.age = age;
    }

    @Override
    public boolean isBaby() {
        return this.age < 0;
    }

    @Override
    public void setBaby(boolean baby) {
        this.setAge(baby ? -24000 : 0);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.isAlive() && !this.level().isClientSide()) {
            if (this.age < 0) {
                this.age++;
            } else if (this.age > 0) {
                this.age--;
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", this.getAge());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.setAge(tag.getInt("Age"));
    }
}
