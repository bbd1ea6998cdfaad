// Stand-in for Minecraft's ThrownTridentRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity.state;

public class ThrownTridentRenderState extends EntityRenderState {
    public float xRot;
    public float yRot;
    public boolean isFoil;
}
