// Stand-in for Minecraft's QuadParticleRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.particle.SingleQuadParticle;

/** The particle quads extracted this frame, kept in order of addition; none is drawn. */
public class QuadParticleRenderState {
    private final List<Quad> quads = new ArrayList<>();

    public void add(SingleQuadParticle.Layer layer, float x, float y, float z, float xRot, float yRot, float zRot,
                    float wRot, float scale, float u0, float u1, float v0, float v1, int color, int lightCoords) {
        quads.add(new Quad(layer, x, y, z, xRot, yRot, zRot, wRot, scale, u0, u1, v0, v1, color, lightCoords));
    }

    public List<Quad> quads() {
        return quads;
    }

    public boolean isEmpty() {
        return quads.isEmpty();
    }

    public void clear() {
        quads.clear();
    }

    public record Quad(SingleQuadParticle.Layer layer, float x, float y, float z, float xRot, float yRot, float zRot,
                       float wRot, float scale, float u0, float u1, float v0, float v1, int color, int lightCoords) {
    }
}
