// Stand-in for Minecraft's BlockState: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(Holder<Block> block) { return block.value() == owner; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }
    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresCorrectToolForDrops; }
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) { return owner.getDestroyProgress(this, player, level, pos); }
    public boolean isAir() { return owner.properties().isAir; }
    public boolean blocksMotion() { return owner.hasCollision; }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    public SoundType getSoundType() { return owner.properties().soundType; }
    public RenderShape getRenderShape() { return owner.getRenderShape(this); }
    public FluidState getFluidState() { return owner.getFluidState(this); }
    public boolean canBeReplaced(Fluid fluid) { return owner.canBeReplaced(this, fluid); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getShape(this, level, pos, context); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }
    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getVisualShape(this, level, pos, context);
    }

    /** Whether the collision shape is the whole cube. */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        // A single box must span the whole cube here, so a cube built from two half boxes gives
        // false; the game tests the merged shape against the full block.
        for (AABB box : getCollisionShape(level, pos).toAabbs()) {
            if (box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1) return true;
        }
        return false;
    }

    /** Whether one box of the shape covers the whole face on that side. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        Direction.Axis axis = face.getAxis();
        for (AABB box : getCollisionShape(level, pos).toAabbs()) {
            // A face counts only if one box reaches it and spans both other axes: a bottom slab, 0
            // to 0.5 high, is sturdy on DOWN but not UP. The game merges the boxes first, so faces
            // covered only by several boxes fail here but not there.
            boolean reaches = face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? box.max(axis) >= 1 : box.min(axis) <= 0;
            if (!reaches) continue;
            boolean covers = true;
            for (Direction.Axis other : Direction.Axis.values()) {
                if (other != axis && (box.min(other) > 0 || box.max(other) < 1)) covers = false;
            }
            if (covers) return true;
        }
        return false;
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }
}
