// Stand-in for Minecraft's Level: not the game, only what syrevel-relics calls.
// Blocks are a map keyed by position (where nothing is stored: what the generator made, else air),
// block entities and their tickers a second map, entities a list with lookups by id and UUID.
// Every chunk counts as loaded.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final DimensionType dimensionType;
    public final RandomSource random = RandomSource.create();
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    private final WorldBorder worldBorder = new WorldBorder();
    private DamageSources damageSources;

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, TickingBlock> blockEntities = new LinkedHashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this(dimension, clientSide, DimensionType.OVERWORLD);
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide, DimensionType dimensionType) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.dimensionType = dimensionType;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    @Override public boolean isClientSide() { return clientSide; }
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    /** The time of this level's own clock. */
    public long getDefaultClockTime() { return dayTime; }

    /** The time of day of the overworld's clock (the day-night cycle every level shows). */
    public long getOverworldClockTime() {
        MinecraftServer server = getServer();
        return server != null && server.overworld() != null ? server.overworld().getDayTime() : dayTime;
    }
    @Override public RandomSource getRandom() { return random; }
    @Override public MinecraftServer getServer() { return null; }
    public WorldBorder getWorldBorder() { return worldBorder; }

    public abstract List<? extends Player> players();

    public abstract RegistryAccess registryAccess();

    public abstract Scoreboard getScoreboard();

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    /** The stand-in's worlds run with the default feature set. */
    public FeatureFlagSet enabledFeatures() { return FeatureFlags.DEFAULT_FLAGS; }

    public Difficulty getDifficulty() {
        MinecraftServer server = getServer();
        // Normal when there is no server here; the game's level reads its difficulty from its own
        // level data.
        return server == null ? Difficulty.NORMAL : server.getWorldData().getDifficulty();
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Chunk inhabited time and moon brightness are fixed at zero here; the game reads both for
        // a loaded chunk, so local difficulty in this stub depends only on the difficulty and the
        // day time.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, 0.0F);
    }

    // ---- height ----
    @Override public int getMinY() { return dimensionType.minY(); }
    @Override public int getHeight() { return dimensionType.height(); }

    /** The first free y above the topmost block of the column that the heightmap type counts. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(cursor.set(x, y, z)))) return y + 1;
        }
        return getMinY();
    }

    public boolean hasChunkAt(BlockPos pos) { return true; }
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    public boolean canSeeSky(BlockPos pos) {
        return dimensionType.hasSkyLight() && pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    // ---- blocks ----
    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? generatedState(pos) : state;
    }

    /** The blocks the level's generator made in the column, under the set ones; null: none (all air). */
    protected NoiseColumn generatedColumn(int x, int z) { return null; }

    private BlockState generatedState(BlockPos pos) {
        NoiseColumn column = generatedColumn(pos.getX(), pos.getZ());
        return column == null ? Blocks.AIR.defaultBlockState() : column.getBlock(pos.getY());
    }

    /** Stores the state; replaces, creates or drops the block entity as the new block asks. */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored here; in the game it picks neighbour updates, shape
        // updates and client sync, and the blocks' placement and removal hooks run, none of which
        // happens in this stub.
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        BlockState generated = generatedState(key);
        if (state == generated || state.isAir() && generated.isAir()) blocks.remove(key); else blocks.put(key, state);
        TickingBlock existing = blockEntities.get(key);
        if (existing != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            existing.blockEntity.setRemoved();
            blockEntities.remove(key);
            existing = null;
        }
        if (existing != null) {
            existing.blockEntity.setBlockState(state);
            blockEntities.put(key, ticking(existing.blockEntity, state));
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(key, state);
            if (created != null) setBlockEntity(created);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air, and isMoving is ignored; the game puts back the block's fluid state (a
        // waterlogged block leaves water) and passes the move on in the flags.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        TickingBlock ticking = blockEntities.get(pos);
        return ticking == null ? null : ticking.blockEntity;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        TickingBlock old = blockEntities.get(pos);
        if (old != null && old.blockEntity != blockEntity) old.blockEntity.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntities.put(pos, ticking(blockEntity, getBlockState(pos)));
    }

    public void removeBlockEntity(BlockPos pos) {
        TickingBlock removed = blockEntities.remove(pos);
        if (removed != null) removed.blockEntity.setRemoved();
    }

    /** Every block entity of the level (the game keeps them per chunk and sends a client those of its chunks). */
    public List<BlockEntity> blockEntities() {
        return blockEntities.values().stream().map(ticking -> ticking.blockEntity).toList();
    }

    private TickingBlock ticking(BlockEntity blockEntity, BlockState state) {
        BlockEntityTicker<BlockEntity> ticker = state.getBlock() instanceof EntityBlock entityBlock
                ? tickerFor(entityBlock, state, blockEntity.getType()) : null;
        return new TickingBlock(blockEntity, ticker);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> BlockEntityTicker<BlockEntity> tickerFor(EntityBlock block, BlockState state, BlockEntityType<T> type) {
        return (BlockEntityTicker<BlockEntity>) block.getTicker(this, state, type);
    }

    /** Runs each block entity's ticker once. */
    protected void tickBlockEntities() {
        for (TickingBlock ticking : List.copyOf(blockEntities.values())) {
            BlockEntity be = ticking.blockEntity;
            if (ticking.ticker != null && !be.isRemoved()) ticking.ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
        }
    }

    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    /** The scheduled block ticks that are due, each only while its block is still there. */
    protected void runScheduledTicks(java.util.function.BiConsumer<BlockPos, BlockState> run) {
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(tick -> tick.time <= gameTime && due.add(tick));
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos);
            if (state.is(tick.block)) run.accept(tick.pos, state);
        }
    }

    /** Tells clients a block changed; the stand-in's clients read the server's state, so nothing is sent. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** Level events are sounds and particles on clients: nothing to do here. */
    @Override public void levelEvent(Entity source, int type, BlockPos pos, int data) {}

    /**
     * Does nothing here; the game hands the event to listeners in range, such as sculk sensors.
     */
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {}

    // ---- collisions ----
    /** Each non-air state in the box, with its position (the map when the box is larger than it). */
    private void forEachBlockIn(AABB box, java.util.function.BiConsumer<BlockPos, BlockState> action) {
        int x0 = (int) Math.floor(box.minX) - 1, y0 = Math.max((int) Math.floor(box.minY) - 1, getMinY());
        int z0 = (int) Math.floor(box.minZ) - 1;
        int x1 = (int) Math.floor(box.maxX), y1 = Math.min((int) Math.floor(box.maxY), getMaxY()), z1 = (int) Math.floor(box.maxZ);
        double volume = (double) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume > blocks.size()) {
            for (var entry : List.copyOf(blocks.entrySet())) {
                BlockPos p = entry.getKey();
                if (p.getX() >= x0 && p.getX() <= x1 && p.getY() >= y0 && p.getY() <= y1 && p.getZ() >= z0 && p.getZ() <= z1
                        && !entry.getValue().isAir()) {
                    action.accept(p, entry.getValue());
                }
            }
            // The generated blocks nobody replaced, column by column over their own height.
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    NoiseColumn column = generatedColumn(x, z);
                    if (column == null) continue;
                    for (int y = Math.max(y0, column.minY), top = Math.min(y1, column.minY + column.column.length - 1); y <= top; y++) {
                        BlockState state = column.getBlock(y);
                        if (!state.isAir() && !blocks.containsKey(cursor.set(x, y, z))) action.accept(cursor.immutable(), state);
                    }
                }
            }
        } else {
            for (BlockPos p : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1)) {
                BlockState state = blocks.get(p);
                if (state == null) state = generatedState(p);
                if (!state.isAir()) action.accept(p.immutable(), state);
            }
        }
    }

    /** The block collision shapes (in world coordinates) that reach into the box. */
    public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        List<VoxelShape> shapes = new ArrayList<>();
        forEachBlockIn(box, (pos, state) -> {
            VoxelShape shape = state.getCollisionShape(this, pos, context);
            if (shape.isEmpty()) return;
            VoxelShape placed = shape.move(pos);
            for (AABB part : placed.toAabbs()) {
                if (part.intersects(box)) {
                    shapes.add(placed);
                    return;
                }
            }
        });
        return shapes;
    }

    public boolean noBlockCollision(Entity entity, AABB box) { return getBlockCollisions(entity, box).isEmpty(); }

    public boolean noBorderCollision(Entity entity, AABB box) { return worldBorder.isWithinBounds(box); }

    public boolean noCollision(Entity entity, AABB box) {
        if (!noBlockCollision(entity, box) || !noBorderCollision(entity, box)) return false;
        for (Entity other : getEntities(entity, box.inflate(1.0E-7))) {
            if (other.canBeCollidedWith(entity) && (entity == null || !entity.isPassengerOfSameVehicle(other))) return false;
        }
        return true;
    }

    public boolean noCollision(AABB box) { return noCollision(null, box); }

    public boolean containsAnyLiquid(AABB box) {
        boolean[] found = {false};
        forEachBlockIn(box, (pos, state) -> {
            if (!state.getFluidState().isEmpty() && new AABB(pos).intersects(box)) found[0] = true;
        });
        return found[0];
    }

    // ---- entities ----
    /** Adds the entity to this level's list; false when one with its UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) return false;
        if (entity.level() != this) entity.setLevel(this);
        entities.add(entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    /** Drops the entity from the lists at once (removed entities are otherwise dropped at the next tick). */
    protected void forgetEntity(Entity entity) {
        entities.remove(entity);
        entitiesByUuid.remove(entity.getUUID(), entity);
        entitiesById.remove(entity.getId(), entity);
    }

    protected void pruneRemovedEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) forgetEntity(entity);
        }
    }

    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Entity getEntity(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /**
     * The game also returns the parts of multi-part entities such as the ender dragon; here only
     * entities in the list are checked.
     */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, entity -> !entity.isSpectator());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) result.add(cast);
            }
        }
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> !entity.isSpectator());
    }

    // ---- weather ----
    public float getRainLevel(float partialTick) { return rainLevel; }
    public void setRainLevel(float level) { rainLevel = Math.clamp(level, 0.0F, 1.0F); }
    /**
     * Both weather getters ignore partialTick here; the game blends the previous tick's level into
     * the current one by it, so values in this stub change at once when set.
     */
    public float getThunderLevel(float partialTick) { return thunderLevel * rainLevel; }
    public void setThunderLevel(float level) { thunderLevel = Math.clamp(level, 0.0F, 1.0F); }
    public boolean isRaining() { return getRainLevel(1.0F) > 0.2F; }

    public boolean isThundering() {
        return dimensionType.hasSkyLight() && !dimensionType.hasCeiling() && getThunderLevel(1.0F) > 0.9F;
    }

    // ---- sounds and particles: nothing is heard or drawn ----
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Entity except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    private record TickingBlock(BlockEntity blockEntity, BlockEntityTicker<BlockEntity> ticker) {}

    private record ScheduledTick(BlockPos pos, Block block, long time) {}
}
