// Stand-in for Minecraft's Display: not the game, only what syrevel-relics calls.
// A display entity: no physics, no damage; the client draws it (not in the stand-in).
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Display extends Entity {
    private static final EntityDataAccessor<Integer> DATA_POS_ROT_INTERPOLATION_DURATION_ID =
            SynchedEntityData.defineId(Display.class, EntityDataSerializers.INT);

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_POS_ROT_INTERPOLATION_DURATION_ID, 0);
    }

    public int getPosRotInterpolationDuration() { return entityData.get(DATA_POS_ROT_INTERPOLATION_DURATION_ID); }
    public void setPosRotInterpolationDuration(int ticks) { entityData.set(DATA_POS_ROT_INTERPOLATION_DURATION_ID, ticks); }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setPosRotInterpolationDuration(input.getIntOr("teleport_duration", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("teleport_duration", getPosRotInterpolationDuration());
    }

    public static class BlockDisplay extends Display {
        /**
         * This stub keeps a plain field that is neither synched nor saved; Minecraft keeps the
         * block state in synched data and saves it as block_state.
         */
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public BlockState getBlockState() { return blockState; }
        public void setBlockState(BlockState state) { blockState = state; }
    }
}
