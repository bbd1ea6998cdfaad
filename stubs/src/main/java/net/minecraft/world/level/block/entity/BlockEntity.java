// Stand-in for Minecraft's BlockEntity: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    /**
     * Only this flag is set by setChanged here; the game's setChanged also tells the level, so the
     * chunk is saved and neighbouring comparators update.
     */
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }

    /** Marks the block entity as needing a save. */
    public void setChanged() { changed = true; }

    protected void saveAdditional(ValueOutput output) {}

    protected void loadAdditional(ValueInput input) {}

    /** Reads the block entity's own fields (as a client does from the update tag). */
    public final void loadCustomOnly(ValueInput input) {
        loadAdditional(input);
    }

    /** The block entity's saved fields as a tag, without id or position (the plain values it writes). */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = new TagValueOutput();
        saveAdditional(output);
        CompoundTag tag = new CompoundTag();
        // Only booleans, numbers and strings reach the tag here, and other values are dropped; the
        // game's version keeps all that saveAdditional writes, nested tags and lists included.
        output.values().forEach((key, value) -> {
            switch (value) {
                case Boolean b -> tag.putBoolean(key, b);
                case Integer i -> tag.putInt(key, i);
                case Long l -> tag.putLong(key, l);
                case Float f -> tag.putFloat(key, f);
                case Double d -> tag.putDouble(key, d);
                case String text -> tag.putString(key, text);
                default -> {}
            }
        });
        return tag;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    public Packet<?> getUpdatePacket() { return null; }
}
