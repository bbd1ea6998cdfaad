// Stand-in for Minecraft's PhantomRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity.state;

public class PhantomRenderState extends LivingEntityRenderState {
    public float flapTime;
    public int size;
}
