// Stand-in (stubs/) for Minecraft's GameRules: only the members the mod calls; see README.md.
package net.minecraft.world.level;

import com.mojang.serialization.Dynamic;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

/** Named rules with defaults; each GameRules holds one value per registered key. */
public class GameRules {
    private static final Map<Key<?>, Supplier<? extends Value<?>>> TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", Category.MOBS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = register("doMobSpawning", Category.SPAWNING, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", Category.UPDATES, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = register("sendCommandFeedback", Category.CHAT, BooleanValue.create(true));

    private final Map<Key<?>, Value<?>> rules = new IdentityHashMap<>();

    public GameRules() {
        TYPES.forEach((key, factory) -> rules.put(key, factory.get()));
    }

    /** Reads the rules saved by createTag(); missing ones keep their defaults. */
    public GameRules(Dynamic<?> dynamic) {
        this();
        if (dynamic.getValue() instanceof CompoundTag tag) {
            rules.forEach((key, value) -> {
                if (tag.contains(key.getId())) {
                    value.deserialize(tag.getString(key.getId()));
                }
            });
        }
    }

    public static synchronized <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (TYPES.keySet().stream().anyMatch(k -> k.getId().equals(name))) {
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        TYPES.put(key, type.factory);
        return key;
    }

    /** Every registered key, in registration order (the game-rule command lists these). */
    public static Map<String, Key<?>> keysByName() {
        Map<String, Key<?>> keys = new LinkedHashMap<>();
        TYPES.keySet().forEach(k -> keys.put(k.getId(), k));
        return Collections.unmodifiableMap(keys);
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        // Creates a missing rule from its registered default, so rules registered after this
        // object was built still work; the game's lookup gives null for them.
        return (T) rules.computeIfAbsent(key, k -> TYPES.get(k).get());
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        rules.forEach((key, value) -> tag.putString(key.getId(), value.serialize()));
        return tag;
    }

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() { return id; }
        public Category getCategory() { return category; }
        public String getDescriptionId() { return "gamerule." + id; }

        @Override
        public String toString() { return id; }
    }

    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }

    }

    public abstract static class Value<T extends Value<T>> {
        /** Sets the value from its text form (as the game-rule command and saves give it). */
        public abstract void deserialize(String text);

        public abstract String serialize();

        @Override
        public String toString() { return serialize(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        public boolean get() { return value; }

        /**
         * Only stores the value: the server is ignored and no change callback runs, unlike the
         * game's set, which notifies through the rule's type.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public void deserialize(String text) { this.value = Boolean.parseBoolean(text); }

        @Override
        public String serialize() { return Boolean.toString(value); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        public int get() { return value; }

        /**
         * Likewise stores only; no change callback runs and the server is ignored.
         */
        public void set(int value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public void deserialize(String text) {
            try {
                this.value = Integer.parseInt(text.trim());
            } catch (NumberFormatException ignored) {
                // keeps the old value, as a bad saved value does in the game
            }
        }

        @Override
        public String serialize() { return Integer.toString(value); }
    }
}
