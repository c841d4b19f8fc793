// Stand-in (stubs/) for Minecraft's AttributeInstance: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanentModifiers = new LinkedHashMap<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;
    private boolean dirty = true;
    private double cachedValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return this.attribute;
    }

    public double getBaseValue() {
        return this.baseValue;
    }

    public void setBaseValue(double value) {
        if (value != this.baseValue) {
            this.baseValue = value;
            this.setDirty();
        }
    }

    protected void setDirty() {
        this.dirty = true;
        this.onDirty.accept(this);
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(this.modifiers.values());
    }

    Collection<AttributeModifier> getPermanentModifiers() {
        return Collections.unmodifiableCollection(this.permanentModifiers.values());
    }

    @Nullable
    public AttributeModifier getModifier(ResourceLocation id) {
        return this.modifiers.get(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (this.modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        this.setDirty();
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        AttributeModifier old = this.modifiers.put(modifier.id(), modifier);
        if (old != modifier) {
            this.setDirty();
        }
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        this.addTransientModifier(modifier);
        this.permanentModifiers.put(modifier.id(), modifier);
    }

    public void addOrReplacePermanentModifier(AttributeModifier modifier) {
        this.removeModifier(modifier.id());
        this.addPermanentModifier(modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        this.removeModifier(modifier.id());
    }

    public boolean removeModifier(ResourceLocation id) {
        AttributeModifier old = this.modifiers.remove(id);
        if (old == null) {
            return false;
        }
        this.permanentModifiers.remove(id);
        this.setDirty();
        return true;
    }

    /**
     * This always marks the instance dirty and notifies the owner, even when there are no
     * modifiers; vanilla removes each modifier in turn, so an empty instance sends no notice.
     */
    public void removeModifiers() {
        this.modifiers.clear();
        this.permanentModifiers.clear();
        this.setDirty();
    }

    public double getValue() {
        if (this.dirty) {
            this.cachedValue = this.calculateValue();
            this.dirty = false;
        }
        return this.cachedValue;
    }

    private double calculateValue() {
        double base = this.baseValue;
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                base += m.amount();
            }
        }
        double value = base;
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                value += base * m.amount();
            }
        }
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                value *= 1.0 + m.amount();
            }
        }
        return this.attribute.value().sanitizeValue(value);
    }

    /** Copies base value and modifiers (transient ones included) from another instance. */
    public void replaceFrom(AttributeInstance other) {
        this.baseValue = other.baseValue;
        this.modifiers.clear();
        this.modifiers.putAll(other.modifiers);
        this.permanentModifiers.clear();
        this.permanentModifiers.putAll(other.permanentModifiers);
        this.setDirty();
    }

    void addPermanentFromSave(AttributeModifier modifier) {
        this.modifiers.put(modifier.id(), modifier);
        this.permanentModifiers.put(modifier.id(), modifier);
        this.setDirty();
    }
}
