// Stand-in (stubs/) for Minecraft's DataComponentType: only the members the mod calls; see README.md.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import org.jetbrains.annotations.Nullable;

/** A typed key of an item stack's data; persistent types carry the codec that saves them. */
public interface DataComponentType<T> {
    @Nullable
    Codec<T> codec();

    default boolean isTransient() {
        return this.codec() == null;
    }

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    final class Builder<T> {
        @Nullable private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> codec = this.codec;
            return new DataComponentType<>() {
                @Override
                public Codec<T> codec() {
                    return codec;
                }
            };
        }
    }
}
