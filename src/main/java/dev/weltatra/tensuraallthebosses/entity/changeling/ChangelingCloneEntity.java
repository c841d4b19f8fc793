/*
 * A changeling clone tied to an owner changeling. The owner is held directly and re-resolved on
 * the server from its UUID when the reference is empty. Each server tick counts down its life,
 * removes the clone when the owner is gone, dead, in another level or too far, and otherwise
 * copies the owner's target. Any hurt is routed to shatter, so the clone never loses health; it is
 * removed instead.
 */
package dev.weltatra.tensuraallthebosses.entity.changeling;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Short-lived echo of a changeling. Despawns when its owner is gone or its life runs out, and is never saved. */
public final class ChangelingCloneEntity extends ChangelingEntity {
    @Nullable
    private ChangelingEntity owner;
    @Nullable
    private UUID ownerId;
    /**
     * Counted down once per server tick in tick.
     */
    private int life;

    public ChangelingCloneEntity(EntityType<? extends ChangelingCloneEntity> type, Level level) {
        super(type, level);
        // Clones give no experience.
        xpReward = 0;
    }

    @Override
    public boolean isClone() {
        return true;
    }

    /**
     * Must run before the first server tick. Without an owner UUID, owner() returns null and tick
     * removes the clone at once.
     */
    public void initialize(ChangelingEntity owner, int life) {
        this.owner = owner;
        this.ownerId = owner.getUUID();
        this.life = life;
        copyEcho(owner);
    }

    @Nullable
    public ChangelingEntity owner() {
        // The UUID lookup happens only on the server; on the client the owner stays whatever
        // initialize set.
        if (owner == null && ownerId != null && level() instanceof ServerLevel server
                && server.getEntity(ownerId) instanceof ChangelingEntity boss)
            owner = boss;
        return owner;
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        ChangelingEntity boss = owner();
        // Allied with its owner, with other clones of the same owner, and with whatever the owner
        // counts as allied. When the owner is null, any other clone whose owner is also null
        // matches.
        return entity == boss || entity instanceof ChangelingCloneEntity echo && echo.owner() == boss
                || boss != null && boss.isAlliedTo(entity);
    }

    @Override
    public void tick() {
        if (!level().isClientSide()) {
            ChangelingEntity boss = owner();
            // 4096 is 64 squared, so the clone is removed beyond 64 blocks. The decrement comes
            // first, so a life of 1 ends on the next server tick.
            if (--life <= 0 || boss == null || !boss.isAlive() || boss.isRemoved()
                    || level() != boss.level() || distanceToSqr(boss) > 4096.0) {
                discard();
                return;
            }
            setTarget(boss.getTarget());
        }
        super.tick();
    }

    /** Any positive damage from a non-allied source shatters this echo. Returns whether it shattered. */
    public boolean shatter(DamageSource source, float amount) {
        // Returns false without removing the clone on the client, for zero or negative damage, or
        // for an allied source entity. A source with no entity is treated as hostile.
        if (level().isClientSide() || amount <= 0 || source.getEntity() != null && isAlliedTo(source.getEntity()))
            return false;
        if (level() instanceof ServerLevel server)
            server.sendParticles(ParticleTypes.END_ROD, getX(), getY() + getBbHeight() * 0.5, getZ(), 18, 0.4, 0.6,
                    0.4, 0.02);
        discard();
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return shatter(source, amount);
    }

    /**
     * Empty, so clones drop nothing.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
    }

    @Override
    public boolean shouldBeSaved() {
        // Together with saveAsPassenger, this keeps clones out of saved data.
        return false;
    }

    @Override
    public boolean saveAsPassenger(CompoundTag tag) {
        return false;
    }
}
