// Stand-in for Fabric API's FabricRenderState: not the game, only what syrevel-relics calls.
package net.fabricmc.fabric.api.client.rendering.v1;

/** Extra keyed data on a render state (implemented by the render state classes). */
public interface FabricRenderState {
    <T> T getData(RenderStateDataKey<T> key);

    <T> void setData(RenderStateDataKey<T> key, T value);
}
