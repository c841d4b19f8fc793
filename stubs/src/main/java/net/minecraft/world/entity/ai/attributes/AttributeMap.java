// Stand-in (stubs/) for Minecraft's AttributeMap: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * The attributes of one living entity. An attribute the supplier lacks is made on first request
 * with its default value (the real map answers null), so attributes another stand-in adds late
 * (as the loader's modification event would) still work.
 */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final java.util.Set<AttributeInstance> attributesToUpdate = new java.util.LinkedHashSet<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    private void onAttributeModified(AttributeInstance instance) {
        this.attributesToUpdate.add(instance);
    }

    /** The instances changed since the owner last looked (it refreshes its size and health from them). */
    public java.util.Set<AttributeInstance> getAttributesToUpdate() {
        return this.attributesToUpdate;
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return this.attributes.computeIfAbsent(attribute, key -> {
            AttributeInstance made = this.supplier.createInstance(this::onAttributeModified, key);
            return made != null ? made : new AttributeInstance(key, this::onAttributeModified);
        });
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return this.attributes.containsKey(attribute) || this.supplier.hasAttribute(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        return this.getInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return this.getInstance(attribute).getBaseValue();
    }

    /** Copies every attribute (base value and modifiers) of another map into this one. */
    public void assignAllValues(AttributeMap other) {
        other.attributes.values().forEach(instance -> this.getInstance(instance.getAttribute()).replaceFrom(instance));
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : this.attributes.values()) {
            Optional<ResourceLocation> key = instance.getAttribute().unwrapKey().map(k -> k.location());
            if (key.isEmpty()) {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.putString("id", key.get().toString());
            tag.putDouble("base", instance.getBaseValue());
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : instance.getPermanentModifiers()) {
                modifiers.add(modifier.save());
            }
            if (!modifiers.isEmpty()) {
                tag.put("modifiers", modifiers);
            }
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            if (id == null) {
                continue;
            }
            BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(holder -> {
                AttributeInstance instance = this.getInstance(holder);
                instance.setBaseValue(tag.getDouble("base"));
                ListTag modifiers = tag.getList("modifiers", Tag.TAG_COMPOUND);
                for (int j = 0; j < modifiers.size(); j++) {
                    instance.addPermanentFromSave(AttributeModifier.load(modifiers.getCompound(j)));
                }
            });
        }
    }
}
