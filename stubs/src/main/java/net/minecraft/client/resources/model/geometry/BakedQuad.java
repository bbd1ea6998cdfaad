// Stand-in for Minecraft's BakedQuad: not the game, only what syrevel-relics calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;

/** Four corners (block units) with packed atlas UVs, the face direction and the material. */
public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction, MaterialInfo materialInfo) {
    public Vector3fc position(int index) {
        return switch (index) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException(index);
        };
    }

    public long packedUV(int index) {
        return switch (index) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            case 3 -> packedUV3;
            default -> throw new IndexOutOfBoundsException(index);
        };
    }

    public record MaterialInfo(TextureAtlasSprite sprite, int tintIndex, boolean shade, int lightEmission) {
    }
}
