// Stand-in (stubs/) for Minecraft's Raider: only the members the mod calls; see README.md.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** A monster that can belong to a raid. */
public abstract class Raider extends PatrollingMonster {
    @Nullable
    private Raid raid;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    public void setCurrentRaid(@Nullable Raid raid) {
        this.raid = raid;
    }

    @Nullable
    public Raid getCurrentRaid() { return raid; }

}
