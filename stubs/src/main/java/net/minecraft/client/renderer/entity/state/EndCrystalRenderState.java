// Stand-in for Minecraft's EndCrystalRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.phys.Vec3;

public class EndCrystalRenderState extends EntityRenderState {
    public boolean showsBottom = true;
    public Vec3 beamOffset;
}
