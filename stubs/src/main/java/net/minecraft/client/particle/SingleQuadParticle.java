// Stand-in for Minecraft's SingleQuadParticle: not the game, only what syrevel-relics calls.
// A camera-facing quad: its sprite, size, colour and alpha. Extraction adds the quad to the
// frame's particle state (which draws nothing).
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    public abstract Layer getLayer();

    public void extract(QuadParticleRenderState particles, Camera camera, float partialTick) {
        extractRotatedQuad(particles, camera, camera.rotation(), partialTick);
    }

    /**
     * This method body is empty in this stub, so extraction adds no quad to the particle state,
     * whereas Minecraft adds the quad at the particle's interpolated position, size, colour, alpha
     * and roll.
     */
    protected void extractRotatedQuad(QuadParticleRenderState particles, Camera camera, Quaternionf rotation, float partialTick) {
    }

    public float getQuadSize(float partialTick) { return quadSize; }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    protected void setAlpha(float alpha) { this.alpha = alpha; }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) setSprite(sprites.get(age, lifetime));
    }

    public record Layer(boolean translucent, Identifier textureAtlasLocation) {
        public static final Layer OPAQUE = new Layer(false, Identifier.withDefaultNamespace("textures/atlas/particles.png"));
        public static final Layer TRANSLUCENT = new Layer(true, Identifier.withDefaultNamespace("textures/atlas/particles.png"));
    }
}
