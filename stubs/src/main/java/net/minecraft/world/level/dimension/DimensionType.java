// Stand-in for Minecraft's DimensionType: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.dimension;

import java.util.Optional;
import net.minecraft.resources.Identifier;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height, int logicalHeight,
        Optional<Identifier> defaultClock) {
    /** The overworld's shape: y -64 to 319, with the overworld's day clock. */
    public static final DimensionType OVERWORLD = new DimensionType(true, false, -64, 384, 384,
            Optional.of(Identifier.withDefaultNamespace("overworld")));

    /** A type with no clock of its own (it shows the overworld's time). */
    public DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height, int logicalHeight) {
        this(hasSkyLight, hasCeiling, minY, height, logicalHeight, Optional.empty());
    }
}
