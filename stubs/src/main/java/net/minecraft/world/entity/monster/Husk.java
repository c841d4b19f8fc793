// Stand-in (stubs/) for Minecraft's Husk: only the members the mod calls; see README.md.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Husk extends Zombie {
    public Husk(EntityType<? extends Husk> type, Level level) {
        super(type, level);
    }
}
