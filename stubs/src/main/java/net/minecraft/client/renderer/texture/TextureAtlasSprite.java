// Stand-in for Minecraft's TextureAtlasSprite: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A sprite placed at (x, y) in an atlas of the given size; its UVs follow from that. */
public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(Identifier atlasLocation, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.contents = contents;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + contents.width()) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + contents.height()) / atlasHeight;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    public SpriteContents contents() {
        return contents;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{contents='" + contents.name() + "', u0=" + u0 + ", u1=" + u1 + ", v0=" + v0 + ", v1=" + v1 + "}";
    }
}
