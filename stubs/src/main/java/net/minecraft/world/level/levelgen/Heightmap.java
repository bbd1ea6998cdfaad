// Stand-in for Minecraft's Heightmap: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    private static final Predicate<BlockState> NOT_AIR = state -> !state.isAir();
    private static final Predicate<BlockState> MATERIAL_MOTION_BLOCKING = state -> state.blocksMotion() || !state.getFluidState().isEmpty();

    public enum Types {
        WORLD_SURFACE_WG(NOT_AIR),
        WORLD_SURFACE(NOT_AIR),
        OCEAN_FLOOR_WG(state -> state.blocksMotion()),
        OCEAN_FLOOR(state -> state.blocksMotion()),
        MOTION_BLOCKING(MATERIAL_MOTION_BLOCKING),
        /**
         * Counts leaves like MOTION_BLOCKING here, while the game's version skips leaf blocks.
         */
        MOTION_BLOCKING_NO_LEAVES(MATERIAL_MOTION_BLOCKING);

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() { return isOpaque; }
    }
}
