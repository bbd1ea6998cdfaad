// Stand-in for Minecraft's DimensionType: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height, int logicalHeight) {
    /** The overworld's shape: y -64 to 319. */
    public static final DimensionType OVERWORLD = new DimensionType(true, false, -64, 384, 384);
}
