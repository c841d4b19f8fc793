// Stand-in (stubs/) for Minecraft's LookAtPlayerGoal: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import org.jetbrains.annotations.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Now and then looks at the nearest entity of a class (usually a player) for a couple of seconds. */
public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    @Nullable protected Entity lookAt;
    protected final float lookDistance;
    private int lookTime;
    protected final float probability;
    private final boolean onlyHorizontal;
    protected final Class<? extends LivingEntity> lookAtType;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, 0.02F);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this(mob, lookAtType, lookDistance, probability, false);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability,
            boolean onlyHorizontal) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.probability = probability;
        this.onlyHorizontal = onlyHorizontal;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.mob.getRandom().nextFloat() >= this.probability) {
            return false;
        }
        if (this.mob.getTarget() != null) {
            this.lookAt = this.mob.getTarget();
        } else {
            // Here candidates are filtered only by life, spectator mode and distance from the
            // mob's centre. Minecraft's goal runs them through non-combat targeting conditions,
            // which include a line-of-sight check, and picks the nearest measured from the mob's
            // eye height.
            this.lookAt = this.mob.level().getEntitiesOfClass(this.lookAtType,
                            this.mob.getBoundingBox().inflate(this.lookDistance, 3.0, this.lookDistance),
                            e -> e != this.mob && e.isAlive() && !e.isSpectator()
                                    && this.mob.distanceTo(e) <= this.lookDistance)
                    .stream().min(Comparator.comparingDouble(this.mob::distanceToSqr)).orElse(null);
        }
        return this.lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.lookAt != null && this.lookAt.isAlive()
                && this.mob.distanceToSqr(this.lookAt) <= this.lookDistance * this.lookDistance && this.lookTime > 0;
    }

    @Override
    public void start() {
        this.lookTime = this.adjustedTickDelay(40 + this.mob.getRandom().nextInt(40));
    }

    @Override
    public void stop() {
        this.lookAt = null;
    }

    @Override
    public void tick() {
        if (this.lookAt != null && this.lookAt.isAlive()) {
            double y = this.onlyHorizontal ? this.mob.getEyeY() : this.lookAt.getEyeY();
            this.mob.getLookControl().setLookAt(this.lookAt.getX(), y, this.lookAt.getZ());
            this.lookTime--;
        }
    }
}
