// Stand-in (stubs/) for Minecraft's Villager: only the members the mod calls; see README.md.
package net.minecraft.world.entity.npc;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** No villager brain or trades here: it floats, strolls, looks at players and claims a meeting point. */
public class Villager extends AbstractVillager {
    private BlockPos meetingPoint;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
    }

    /** Once a second, a villager without one claims the nearest free meeting point (a bell) within 48 blocks. */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (meetingPoint == null && tickCount % 20 == 0 && level() instanceof ServerLevel server) {
            meetingPoint = server.getPoiManager().take(type -> type.is(PoiTypes.MEETING), (type, pos) -> true,
                    blockPosition(), 48).orElse(null);
        }
    }
}
