// Stand-in for Minecraft's BlockStateProperties: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final BooleanProperty EYE = BooleanProperty.create("eye");
    public static final EnumProperty<Direction> HORIZONTAL_FACING =
            EnumProperty.create("facing", Direction.class, List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST));

    private BlockStateProperties() {}
}
