// Stand-in for Minecraft's Block: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_NONE = UPDATE_INVISIBLE;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    /** Every block state in creation order; a state's id is its index. */
    private static final List<BlockState> STATES = new ArrayList<>();
    private static final Map<BlockState, Integer> STATE_IDS = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        var builder = new StateDefinition.Builder<Block, BlockState>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        synchronized (STATES) {
            for (BlockState state : stateDefinition.getPossibleStates()) {
                STATE_IDS.put(state, STATES.size());
                STATES.add(state);
            }
        }
        registerDefaultState(stateDefinition.any());
    }

    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec()).apply(i, factory));
    }

    protected static <B extends Block> RecordCodecBuilder<B, Properties> propertiesCodec() {
        return Properties.CODEC.fieldOf("properties").forGetter(Block::properties);
    }

    /** A shape from coordinates in sixteenths of a block. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public static int getId(BlockState state) {
        Integer id = STATE_IDS.get(state);
        return id == null ? 0 : id;
    }

    @Override protected MapCodec<? extends Block> codec() { return CODEC; }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}

    /** What the block's loot table gives when it is broken. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos) {
        var key = state.getBlock().getLootTable();
        if (key.isEmpty()) return List.of();
        List<ItemStack> drops = new ArrayList<>();
        level.getServer().reloadableRegistries().getLootTable(key.get()).getRandomItems(new LootParams(level, null), drops::add);
        return drops;
    }

    /** Drops the block's loot where it stood. */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        // Minecraft also calls the state's spawnAfterBreak here, which can drop experience; this
        // stub only pops the loot.
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : getDrops(state, serverLevel, pos)) popResource(level, pos, stack);
        }
    }

    /** The stack as an item entity at the middle of the block, picked up after the usual delay. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        // Unlike Minecraft, which scatters the item up to a quarter block from the middle and
        // skips it when the doTileDrops game rule is off, this stub spawns it at the exact centre
        // with no game-rule check.
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    @Override public String toString() {
        return "Block{" + (properties.id() == null ? "unregistered" : properties.id().identifier()) + "}";
    }
}
