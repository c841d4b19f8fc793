// Stand-in (stubs/) for Minecraft's PatrollingMonster: only the members the mod calls; see README.md.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class PatrollingMonster extends Monster {
    protected PatrollingMonster(EntityType<? extends PatrollingMonster> type, Level level) {
        super(type, level);
    }
}
