// Stand-in (stubs/) for Minecraft's MemoryModuleType: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    /**
     * Minecraft types HOME as GlobalPos and HURT_BY as DamageSource. This stub widens both to
     * Object.
     */
    public static final MemoryModuleType<Object> HOME = new MemoryModuleType<>("home");
    public static final MemoryModuleType<Long> LAST_SLEPT = new MemoryModuleType<>("last_slept");
    public static final MemoryModuleType<Long> LAST_WOKEN = new MemoryModuleType<>("last_woken");
    public static final MemoryModuleType<Object> HURT_BY = new MemoryModuleType<>("hurt_by");
    public static final MemoryModuleType<LivingEntity> HURT_BY_ENTITY = new MemoryModuleType<>("hurt_by_entity");
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>("attack_target");

    private final String name;

    public MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.name;
    }
}
