// Stand-in (stubs/) for Tensura's OtherworlderEntity: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.entity.human;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.entity.template.TensuraHumanoidEntity;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A human from another world, with its unique skills and its skin. */
public abstract class OtherworlderEntity extends TensuraHumanoidEntity {
    protected OtherworlderEntity(EntityType<? extends OtherworlderEntity> type, Level level) {
        super(type, level);
    }

    /** Spawned (by an egg, a command or the spawner), it learns its unique skills. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @org.jetbrains.annotations.Nullable SpawnGroupData spawnData) {
        for (ManasSkill skill : getUniqueSkills())
            SkillHelper.learnSkill(this, skill);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    /** On its death the killer may take its skills: dropSkills. */
    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        super.die(source);
        if (!this.level().isClientSide() && this.dead)
            this.dropSkills(source.getEntity());
    }

    /** Hands its skills on to its killer, by each kind's own rule. */
    public void dropSkills(@org.jetbrains.annotations.Nullable net.minecraft.world.entity.Entity attacker) {
    }

    /** The unique skills this otherworlder has. */
    public abstract List<ManasSkill> getUniqueSkills();

    public abstract ResourceLocation getTextureLocation();
}
