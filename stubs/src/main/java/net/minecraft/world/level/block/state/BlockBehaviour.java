// Stand-in for Minecraft's BlockBehaviour: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block.state;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    public Properties properties() { return properties; }

    protected abstract MapCodec<? extends Block> codec();

    /** The outline (what the crosshair picks): a whole block, none for air. */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.isAir ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCollisionShape(state, level, pos, context);
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    protected boolean canBeReplaced(BlockState state, Fluid fluid) {
        return properties.replaceable || !hasCollision;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    /** The block's loot table, blocks/<path> in its namespace; none for a block made with noLootTable. */
    public Optional<ResourceKey<LootTable>> getLootTable() {
        // A block without an id gets no loot table here; the game refuses to build a block whose
        // properties lack an id.
        if (properties.dropsNothing || properties.id == null) return Optional.empty();
        return Optional.of(ResourceKey.create(Registries.LOOT_TABLE, properties.id.identifier().withPrefix("blocks/")));
    }

    /**
     * The share of the block a player's tick of mining breaks: the player's speed over the hardness,
     * over 30 with the right tool for its drops (else 100); nothing for an unbreakable one (-1).
     */
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness == -1.0F) return 0.0F;
        return player.getDestroySpeed(state) / hardness / (player.hasCorrectToolForDrops(state) ? 30 : 100);
    }

    public static class Properties {
        /** Properties are not data: every decoded block starts from of(), as in the game. */
        public static final Codec<Properties> CODEC = new Codec<>() {
            @Override public <T> DataResult<T> encode(Properties input, DynamicOps<T> ops, T prefix) { return DataResult.success(prefix); }
            @Override public <T> DataResult<Pair<Properties, T>> decode(DynamicOps<T> ops, T input) {
                return DataResult.success(Pair.of(Properties.of(), input));
            }
        };
        ResourceKey<Block> id;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;
        boolean requiresCorrectToolForDrops;
        boolean dropsNothing;
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        private Properties() {}

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        public Properties noCollision() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties noLootTable() { dropsNothing = true; return this; }
        public Properties sound(SoundType soundType) { this.soundType = soundType; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) { this.lightEmission = lightEmission; return this; }
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }
        public Properties strength(float strength) { return strength(strength, strength); }

        public ResourceKey<Block> id() { return id; }
    }
}
