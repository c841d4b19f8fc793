// Stand-in (stubs/) for ManasCore's ConfigRegistry: only the members the mod calls; see README.md.
package io.github.manasmods.manascore.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One instance of each config class, built with its defaults on first use. */
public final class ConfigRegistry {
    private static final Map<Class<?>, Object> CONFIGS = new ConcurrentHashMap<>();

    private ConfigRegistry() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getConfig(Class<T> type) {
        return (T) CONFIGS.computeIfAbsent(type, key -> {
            try {
                return key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build config " + key.getName(), e);
            }
        });
    }
}
