// Stand-in (stubs/) for Minecraft's Sensing: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Line-of-sight answers cached for one tick, as the real sensing does. */
public class Sensing {
    private final Mob mob;
    private final Set<Entity> seen = new HashSet<>();
    private final Set<Entity> unseen = new HashSet<>();

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public void tick() {
        this.seen.clear();
        this.unseen.clear();
    }

    public boolean hasLineOfSight(Entity entity) {
        if (this.seen.contains(entity)) {
            return true;
        }
        if (this.unseen.contains(entity)) {
            return false;
        }
        boolean sees = this.mob.hasLineOfSight(entity);
        (sees ? this.seen : this.unseen).add(entity);
        return sees;
    }
}
