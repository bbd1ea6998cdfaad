// Stand-in for Minecraft's DataComponentType: not the game, only what syrevel-relics calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    private final Codec<T> codec;
    private final boolean ignoreSwapAnimation;

    private DataComponentType(Codec<T> codec, boolean ignoreSwapAnimation) {
        this.codec = codec;
        this.ignoreSwapAnimation = ignoreSwapAnimation;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public Codec<T> codec() { return codec; }

    public Codec<T> codecOrThrow() {
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }

    public boolean isTransient() { return codec == null; }

    public boolean ignoreSwapAnimation() { return ignoreSwapAnimation; }

    @Override public String toString() {
        var id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? "unregistered component" : id.toString();
    }

    public static final class Builder<T> {
        private Codec<T> codec;
        private boolean ignoreSwapAnimation;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /** Stacks cross the stand-in's loopback with their components in the persistent codec's JSON: the stream codec goes unused. */
        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            return this;
        }

        public Builder<T> ignoreSwapAnimation() {
            this.ignoreSwapAnimation = true;
            return this;
        }

        /**
         * Builds even when no codec was given, leaving the type transient; the game's builder
         * falls back to the persistent codec for the network and throws when both are missing.
         */
        public DataComponentType<T> build() {
            return new DataComponentType<>(codec, ignoreSwapAnimation);
        }
    }
}
