// Stand-in for Minecraft's ServerLevel: not the game, only what syrevel-relics calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private LevelData.RespawnData respawnData;
    private final java.util.Map<Entity, java.util.Set<ServerPlayer>> seenBy = new java.util.IdentityHashMap<>();

    /** A level shaped like the overworld over an empty flat generator, without structures. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, DimensionType.OVERWORLD, new FlatLevelSource(List.of(),
                new FixedBiomeSource(Holder.direct(new net.minecraft.world.level.biome.Biome())), Optional.of(List.of())));
    }

    /** The spawn is at the origin, on the generated ground (y 64 where the generator makes none). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator) {
        super(dimension, false, type);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator, server.getWorldGenSeed());
        int ground = generator.getBaseHeight(0, 0, Heightmap.Types.MOTION_BLOCKING, this, chunkSource.randomState());
        this.respawnData = new LevelData.RespawnData(dimension, new BlockPos(0, ground > getMinY() ? ground : Math.max(getMinY(), 64), 0), 0.0F, 0.0F);
    }

    /** The blocks the generator made, wherever no block was set. */
    @Override protected NoiseColumn generatedColumn(int x, int z) {
        return chunkSource.getGenerator().getBaseColumn(x, z, this, chunkSource.randomState());
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    @Override public List<ServerPlayer> players() { return players; }
    @Override public ServerScoreboard getScoreboard() { return server.getScoreboard(); }
    @Override public ServerLevel getLevel() { return this; }
    @Override public long getSeed() { return server.getWorldGenSeed(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public GameRules getGameRules() { return server.getGameRules(); }
    public RecipeManager recipeAccess() { return server.getRecipeManager(); }

    public LevelData.RespawnData getRespawnData() { return respawnData; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    public ChunkAccess getChunk(int chunkX, int chunkZ) { return chunkSource.getChunkNow(chunkX, chunkZ); }
    public ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public LevelChunk getChunkAt(BlockPos pos) { return chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4); }

    public boolean areEntitiesActuallyLoadedAndTicking(ChunkPos pos) { return true; }

    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : entities) if (!entity.isRemoved()) all.add(entity);
        return all;
    }

    /**
     * Particles are drawn by clients: each player within 32 blocks of the point is sent them.
     * Answers how many players were sent them.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        var packet = new ClientboundLevelParticlesPacket(particle, x, y, z, (float) dx, (float) dy, (float) dz, (float) speed, count);
        int sent = 0;
        for (ServerPlayer player : players) {
            if (player.position().distanceToSqr(x, y, z) < 32.0 * 32.0) {
                player.connection.send(packet);
                sent++;
            }
        }
        return sent;
    }

    /** An entity that joins this level is loaded into it: Fabric's ENTITY_LOAD fires once it is in. */
    @Override public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        player.setLevel(this);
        addFreshEntity(player);
    }

    /** A player or entity that arrives from another level keeps its object. */
    public void addDuringTeleport(Entity entity) {
        if (entity instanceof ServerPlayer player) addPlayer(player);
        else addFreshEntity(entity);
    }

    /** The player is removed (it leaves this level: ENTITY_UNLOAD) and dropped from the lists at once. */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        players.remove(player);
        forgetEntity(player);
    }

    /**
     * One tick of the level: game and day time, due block ticks, block entity tickers, then every
     * entity that is not riding (its passengers after it), and removed entities are dropped. While
     * the server's tick rate manager holds the game frozen, only the players (and what carries
     * them) tick.
     */
    public void tick() {
        var tickRateManager = server.tickRateManager();
        if (tickRateManager.runsNormally()) {
            gameTime++;
            dayTime++;
            advanceWeatherCycle();
            for (ServerPlayer player : players) tickPrecipitation(player.blockPosition().offset(random.nextInt(16) - 8, 0, random.nextInt(16) - 8));
            runScheduledTicks((pos, state) -> state.tick(this, pos, random));
            tickBlockEntities();
        }
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved() || entity.isPassenger() || tickRateManager.isEntityFrozen(entity)) continue;
            entity.checkDespawn();
            if (entity.isRemoved()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
            tickPassengers(entity);
        }
        updateTracking();
        pruneRemovedEntities();
        players.removeIf(Entity::isRemoved);
        chunkSource.tick();
    }

    /** The stand-in schedules no weather: rain and thunder ease back to clear. */
    private void advanceWeatherCycle() {
        setRainLevel(rainLevel - 0.01F);
        setThunderLevel(thunderLevel - 0.01F);
    }

    /** Snow settles only in cold biomes, and the stand-in's are all temperate: rain leaves nothing behind. */
    private void tickPrecipitation(BlockPos pos) {}

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) continue;
            passenger.setOldPosAndRot();
            passenger.tickCount++;
            passenger.rideTick();
            tickPassengers(passenger);
        }
    }

    /**
     * The chunk map's entity tracker: a player of this level within the entity type's tracking
     * range (at most the view distance, 10 chunks; measured across x and z) starts seeing the
     * entity, and stops when out of range, out of this level, or when the entity is gone.
     */
    private void updateTracking() {
        for (Entity entity : entities) seenBy.computeIfAbsent(entity, e -> new java.util.LinkedHashSet<>());
        for (var it = seenBy.entrySet().iterator(); it.hasNext();) {
            var entry = it.next();
            Entity entity = entry.getKey();
            boolean gone = entity.isRemoved() || entity.level() != this;
            double range = Math.min(entity.getType().clientTrackingRange(), 10) * 16.0;
            for (ServerPlayer player : List.copyOf(players)) {
                double dx = player.getX() - entity.getX(), dz = player.getZ() - entity.getZ();
                if (!gone && player != entity && dx * dx + dz * dz <= range * range && entry.getValue().add(player)) entity.startSeenByPlayer(player);
            }
            for (ServerPlayer player : List.copyOf(entry.getValue())) {
                double dx = player.getX() - entity.getX(), dz = player.getZ() - entity.getZ();
                if (gone || !players.contains(player) || dx * dx + dz * dz > range * range) {
                    entry.getValue().remove(player);
                    entity.stopSeenByPlayer(player);
                }
            }
            if (gone) it.remove();
        }
    }

    @Override public String toString() { return "ServerLevel[" + dimension().identifier() + "]"; }
}
