// Stand-in for Minecraft's MinecraftServer: not the game, only what syrevel-relics calls.
// One thread plays the server thread: execute queues a task, and each tick runs the queue first.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.storage.WorldData;

/**
 * Unlike the game's server, which runs its own thread and loads every level and all data at
 * startup, this stub builds a level only when createLevel is called, so overworld() is null until
 * then. It reads dimension and structure files on first use, along with recipes and the command
 * tree, and runs queued tasks only when runTasks or tickServer is called. tickServer ticks no
 * level or entity, only the task queue, the tick counter and the tick-rate state. setDifficulty
 * ignores forced and any difficulty lock, and the seedless constructor picks a random seed.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final PlayerList playerList = new PlayerList(this);
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager(this);
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(id -> readData(id, "loot_table"));
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final GameRules gameRules = new GameRules();
    private final WorldData worldData = new StandInWorldData();
    private final long worldGenSeed;
    private RecipeManager recipeManager;
    private net.minecraft.commands.Commands commands;
    private int tickCount;

    public MinecraftServer() {
        this(new java.util.Random().nextLong());
    }

    public MinecraftServer(long worldGenSeed) {
        Bootstrap.bootStrap();
        this.worldGenSeed = worldGenSeed;
        registryAccess.add(dataRegistry(Registries.STRUCTURE, json -> {
            var type = BuiltInRegistries.STRUCTURE_TYPE.getValue(Identifier.parse(json.get("type").getAsString()));
            if (type == null) throw new IllegalStateException("Unknown structure type " + json.get("type"));
            return type.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        }));
    }

    /**
     * A data-driven registry: an entry is read from data/<namespace>/<registry dir>/<path>.json
     * the first time its key is asked for (a missing file leaves it missing), tags from the tag files.
     */
    private static <T> MappedRegistry<T> dataRegistry(ResourceKey<Registry<T>> key, Function<JsonObject, T> decode) {
        String dir = Registries.elementsDirPath(key);
        var registry = new MappedRegistry<T>(key, id -> {
            JsonObject json = readData(id, dir);
            return json == null ? null : decode.apply(json);
        });
        registry.setTagSource(tag -> {
            Set<Identifier> members = TagLoader.load(key, tag);
            return members == null ? Set.of() : members;
        });
        return registry;
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    /**
     * The level of that dimension, made on first call: shaped by the dimension's data file
     * (data/<namespace>/dimension/<path>.json and its dimension type, a flat generator of its
     * layers, biome and structure sets) when there is one. Else the overworld is a superflat plains
     * world (stone, dirt, grass) placing every structure set, and another level is like the
     * overworld over an empty generator.
     */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> {
            JsonObject json = readData(key.identifier(), "dimension");
            if (json == null && key.equals(Level.OVERWORLD)) {
                List<BlockState> ground = List.of(Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState(),
                        Blocks.STONE.defaultBlockState(), Blocks.DIRT.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                        Blocks.GRASS_BLOCK.defaultBlockState());
                return new ServerLevel(this, key, DimensionType.OVERWORLD,
                        new FlatLevelSource(ground, new FixedBiomeSource(biome(Biomes.PLAINS.identifier())), Optional.empty()));
            }
            if (json == null) return new ServerLevel(this, key);
            Identifier typeId = Identifier.parse(json.get("type").getAsString());
            JsonObject typeJson = readData(typeId, "dimension_type");
            DimensionType type = typeJson == null ? DimensionType.OVERWORLD : new DimensionType(
                    typeJson.get("has_skylight").getAsBoolean(), typeJson.get("has_ceiling").getAsBoolean(),
                    typeJson.get("min_y").getAsInt(), typeJson.get("height").getAsInt(), typeJson.get("logical_height").getAsInt());
            JsonObject generator = json.getAsJsonObject("generator");
            JsonObject settings = generator.has("settings") ? generator.getAsJsonObject("settings") : new JsonObject();
            List<BlockState> layers = new ArrayList<>();
            if (settings.has("layers")) {
                for (var layer : settings.getAsJsonArray("layers")) {
                    var block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(layer.getAsJsonObject().get("block").getAsString()));
                    for (int i = layer.getAsJsonObject().get("height").getAsInt(); i > 0; i--) layers.add(block.defaultBlockState());
                }
            }
            var biome = biome(settings.has("biome") ? Identifier.parse(settings.get("biome").getAsString()) : Biomes.PLAINS.identifier());
            Optional<List<Holder<StructureSet>>> structures = Optional.empty();
            if (settings.has("structure_overrides")) {
                var sets = registryAccess.lookupOrThrow(Registries.STRUCTURE_SET);
                List<Holder<StructureSet>> listed = new ArrayList<>();
                for (var id : settings.getAsJsonArray("structure_overrides")) {
                    listed.add(sets.getOrThrow(ResourceKey.create(Registries.STRUCTURE_SET, Identifier.parse(id.getAsString()))));
                }
                structures = Optional.of(listed);
            }
            return new ServerLevel(this, key, type, new FlatLevelSource(layers, new FixedBiomeSource(biome), structures));
        });
    }

    private Holder<Biome> biome(Identifier id) {
        return registryAccess.lookupOrThrow(Registries.BIOME).getOrThrow(ResourceKey.create(Registries.BIOME, id));
    }

    private static JsonObject readData(Identifier id, String kind) {
        String path = "data/" + id.getNamespace() + "/" + kind + "/" + id.getPath() + ".json";
        try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public ServerScoreboard getScoreboard() { return scoreboard; }
    public ServerTickRateManager tickRateManager() { return tickRateManager; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public GameRules getGameRules() { return gameRules; }
    public WorldData getWorldData() { return worldData; }
    public long getWorldGenSeed() { return worldGenSeed; }
    public int getTickCount() { return tickCount; }

    public void setDifficulty(Difficulty difficulty, boolean forced) { worldData.setDifficulty(difficulty); }

    /** The command tree, made the first time it is asked for (after the mods registered their callbacks). */
    public synchronized net.minecraft.commands.Commands getCommands() {
        if (commands == null) {
            commands = new net.minecraft.commands.Commands(net.minecraft.commands.Commands.CommandSelection.DEDICATED,
                    net.minecraft.commands.CommandBuildContext.simple(registryAccess, net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS));
        }
        return commands;
    }

    /** The recipes of the data on the classpath, read the first time they are asked for. */
    public synchronized RecipeManager getRecipeManager() {
        if (recipeManager == null) {
            RecipeManager loaded = new RecipeManager();
            loaded.load(MinecraftServer.class.getClassLoader());
            recipeManager = loaded; // a load that threw keeps nothing, so the next ask reads them again
        }
        return recipeManager;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, then one tick of the server. */
    public void runTasks() {
        // Only the tasks queued before this run: a task that queues another runs it next tick.
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
    }

    public void tickServer() {
        runTasks();
        tickCount++;
        tickRateManager.tick();
    }

    private static final class StandInWorldData implements WorldData {
        private Difficulty difficulty = Difficulty.NORMAL;

        @Override public Difficulty getDifficulty() { return difficulty; }
        @Override public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    }
}
