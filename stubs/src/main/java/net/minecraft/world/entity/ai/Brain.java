// Stand-in (stubs/) for Minecraft's Brain: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** Memories only: the host runs no brain behaviours (the mod's mobs use goals). */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<?>> memories = new HashMap<>();

    public Brain(Collection<? extends MemoryModuleType<?>> memoryTypes) {
        for (MemoryModuleType<?> type : memoryTypes) {
            this.memories.put(type, Optional.empty());
        }
    }

    public static <E extends LivingEntity> Provider<E> provider(Collection<? extends MemoryModuleType<?>> memoryTypes,
            Collection<?> sensorTypes) {
        return new Provider<>(memoryTypes);
    }

    /**
     * Nothing in this stub stores a value, so this is false for every type; in vanilla it is true
     * once a memory has been set.
     */
    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        Optional<?> value = this.memories.get(type);
        return value != null && value.isPresent();
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        if (this.memories.containsKey(type)) {
            this.memories.put(type, Optional.empty());
        }
    }

    public static final class Provider<E extends LivingEntity> {
        private final Collection<? extends MemoryModuleType<?>> memoryTypes;

        Provider(Collection<? extends MemoryModuleType<?>> memoryTypes) {
            this.memoryTypes = memoryTypes;
        }

        public Brain<E> makeBrain() {
            return new Brain<>(this.memoryTypes);
        }
    }
}
