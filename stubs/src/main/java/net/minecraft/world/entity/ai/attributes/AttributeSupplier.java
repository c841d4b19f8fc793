// Stand-in (stubs/) for Minecraft's AttributeSupplier: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    AttributeSupplier(Map<Holder<Attribute>, AttributeInstance> instances) {
        this.instances = instances;
    }

    private AttributeInstance getAttributeInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = this.instances.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance;
    }

    public double getValue(Holder<Attribute> attribute) {
        return this.getAttributeInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return this.getAttributeInstance(attribute).getBaseValue();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return this.instances.containsKey(attribute);
    }

    @Nullable
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        AttributeInstance prototype = this.instances.get(attribute);
        if (prototype == null) {
            return null;
        }
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        instance.replaceFrom(prototype);
        return instance;
    }

    Map<Holder<Attribute>, AttributeInstance> instances() {
        return this.instances;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, AttributeInstance> builder = new LinkedHashMap<>();

        public Builder() {
        }

        /** Starts from a copy of a built supplier's values. */
        public Builder(AttributeSupplier from) {
            from.instances.forEach((attribute, instance) -> this.create(attribute).replaceFrom(instance));
        }

        private AttributeInstance create(Holder<Attribute> attribute) {
            // The prototype's dirty callback does nothing, so a built supplier's instances can
            // still be changed; vanilla's callback throws once build has run, which freezes them.
            AttributeInstance instance = new AttributeInstance(attribute, dirty -> { });
            this.builder.put(attribute, instance);
            return instance;
        }

        public Builder add(Holder<Attribute> attribute) {
            this.create(attribute);
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            this.create(attribute).setBaseValue(value);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return this.builder.containsKey(attribute);
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(new LinkedHashMap<>(this.builder));
        }
    }
}
