// Stand-in for Minecraft's SpriteSet: not the game, only what syrevel-relics calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);

    TextureAtlasSprite first();
}
