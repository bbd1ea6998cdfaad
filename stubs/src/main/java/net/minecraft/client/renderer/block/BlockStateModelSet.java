// Stand-in for Minecraft's BlockStateModelSet: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.block;

/** The baked block state models of one resource load; the stand-in bakes none, so it is empty. */
public class BlockStateModelSet {
}
