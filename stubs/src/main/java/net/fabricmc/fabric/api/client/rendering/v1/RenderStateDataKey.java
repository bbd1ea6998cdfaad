// Stand-in for Fabric API's RenderStateDataKey: not the game, only what syrevel-relics calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.function.Supplier;

/** Identity key for extra data carried by a render state. */
public final class RenderStateDataKey<T> {
    private final Supplier<String> debugName;

    private RenderStateDataKey(Supplier<String> debugName) {
        this.debugName = debugName;
    }

    public static <T> RenderStateDataKey<T> create(Supplier<String> debugName) {
        return new RenderStateDataKey<>(debugName);
    }

    @Override
    public String toString() {
        return "RenderStateDataKey[" + debugName.get() + "]";
    }
}
