// Stand-in (stubs/) for NeoForge's SpawnClusterSizeEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;

/** The most mobs of this kind one spawn attempt may place. */
public class SpawnClusterSizeEvent extends LivingEvent {
    private int size;

    public SpawnClusterSizeEvent(Mob mob) {
        super(mob);
        this.size = mob.getMaxSpawnClusterSize();
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
