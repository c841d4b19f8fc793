// Stand-in (stubs/) for NeoForge's MobSpawnEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class MobSpawnEvent extends EntityEvent {
    private final ServerLevelAccessor level;

    protected MobSpawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob);
        this.level = level;
    }

    @Override
    public Mob getEntity() {
        return (Mob) super.getEntity();
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    /** Asked whether a mob placed for spawning may stay there; DEFAULT runs the mob's own checks. */
    public static class PositionCheck extends MobSpawnEvent {
        public enum Result {
            SUCCEED,
            DEFAULT,
            FAIL
        }

        private final MobSpawnType spawnType;
        private Result result = Result.DEFAULT;

        public PositionCheck(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
            super(mob, level);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }
    }
}
