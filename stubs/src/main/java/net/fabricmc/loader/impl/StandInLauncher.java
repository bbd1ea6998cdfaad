// Stand-in for the game and its loader: the one short launcher that starts syrevel-relics.
// It reads fabric.mod.json, makes a server with its levels and one joined player, calls the
// entrypoints, fires the server and tick events, and prints what the mod registered. It runs inside
// the mixin class loader (MixinClassLoader), which applies the mods' mixin configs.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.PayloadChannels;
import net.fabricmc.loader.api.FabricLoader;
import dev.lambdaurora.lambdynlights.LambDynLights;
import dev.lambdaurora.lambdynlights.api.DynamicLightsInitializer;
import mezz.jei.api.IModPlugin;
import mezz.jei.library.load.registration.RecipeRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.impl.WailaClientRegistration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;
import net.fabricmc.loader.impl.launch.MixinClassLoader;
import org.spongepowered.asm.mixin.transformer.Config;

public final class StandInLauncher {
    private static StandInLauncher booted;

    private final List<Throwable> failures = new ArrayList<>();
    private Minecraft client;
    private final RecipeRegistration jeiRecipes = new RecipeRegistration();
    private final List<String> mods = new ArrayList<>();
    private MinecraftServer server;
    private UUID playerId;

    private StandInLauncher() {}

    /** Boots once per process: the server, its levels and player, then every entrypoint and the start events. */
    public static synchronized StandInLauncher boot(boolean datagen) {
        if (booted == null) {
            booted = new StandInLauncher();
            booted.start(datagen);
        }
        return booted;
    }

    public MinecraftServer server() { return server; }
    /** The joined player as the server has it now (after a respawn, the new one). */
    public ServerPlayer player() { return server.getPlayerList().getPlayer(playerId); }
    public ServerLevel overworld() { return server.overworld(); }
    public List<Throwable> failures() { return failures; }
    public Minecraft client() { return client; }
    /** The information pages JEI keeps, as the plugins registered them. */
    public RecipeRegistration jeiRecipes() { return jeiRecipes; }

    /** Per mixin config, the mixins applied to the classes loaded so far. */
    public Map<String, Set<String>> appliedMixins() {
        Map<String, Set<String>> applied = new TreeMap<>();
        for (Config config : MixinClassLoader.configs()) {
            String pkg = config.getConfig().getMixinPackage();
            applied.put(config.getName(), new TreeSet<>(MixinClassLoader.applied().stream().filter(m -> m.startsWith(pkg)).toList()));
        }
        return applied;
    }

    private void start(boolean datagen) {
        // Every class a mixin targets loads now, so a mixin that can't apply fails the start.
        for (Config config : MixinClassLoader.configs()) {
            for (String target : config.getConfig().getTargets()) {
                guard(() -> Class.forName(target.replace('/', '.'), false, StandInLauncher.class.getClassLoader()));
            }
        }
        server = new MinecraftServer();
        server.createLevel(Level.OVERWORLD);
        ServerPlayer player = new ServerPlayer(server, server.overworld());
        playerId = player.getUUID();
        new ServerGamePacketListenerImpl(player);
        client = Minecraft.createForLauncher(player);
        for (JsonObject mod : FabricLoader.getInstance().getModMetadata()) mods.add(mod.get("id").getAsString());
        runEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        runEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        // Only registerClient for Jade and registerRecipes for JEI run here, while both mods also
        // call their plugins' other register methods, such as Jade's common register and JEI's
        // categories and subtypes.
        runEntrypoints("jade", IWailaPlugin.class, plugin -> plugin.registerClient(WailaClientRegistration.instance()));
        runEntrypoints("jei_mod_plugin", IModPlugin.class, plugin -> plugin.registerRecipes(jeiRecipes));
        runEntrypoints("lambdynlights:initializer", DynamicLightsInitializer.class, entry -> entry.onInitializeDynamicLights(new LambDynLights()));
        // Datagen runs inside this normal start, followed by the levels, events and ticks, whereas
        // Fabric runs data generation in a launch of its own that exits once the output is
        // written.
        if (datagen) {
            for (JsonObject mod : FabricLoader.getInstance().getModMetadata()) {
                var generator = new FabricDataGenerator(mod.get("id").getAsString(), Path.of("generated"),
                        CompletableFuture.completedFuture(server.registryAccess()));
                runEntrypoints(mod, "fabric-datagen", DataGeneratorEntrypoint.class, entry -> entry.onInitializeDataGenerator(generator));
                guard(generator::run);
            }
        }
        guard(() -> {
            for (String mod : mods) {
                for (String dimension : dataFiles(mod, "dimension")) {
                    server.createLevel(ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(mod, dimension)));
                }
                // The game reads every data file at start: the data-driven registries take the mod's entries now.
                for (Registry<?> registry : server.registryAccess().registries()) {
                    for (String entry : dataFiles(mod, registry.key().identifier().getPath())) {
                        registry.get(Identifier.fromNamespaceAndPath(mod, entry));
                    }
                }
            }
        });
        guard(server::getCommands);
        // The levels already exist when SERVER_STARTING fires here, unlike the game with Fabric,
        // where it fires before any level is loaded.
        guard(() -> ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server));
        guard(() -> ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server));
        guard(() -> {
            server.getPlayerList().placeNewPlayer(player);
            // The sender handed to JOIN listeners drops every payload, while Fabric's sender
            // delivers them to the joining client.
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> {}, server);
        });
        guard(client::start);
    }

    /** The names of the JSON files under data/<namespace>/<kind>/ on the classpath (folders or jars). */
    private static List<String> dataFiles(String namespace, String kind) throws Exception {
        var names = new ArrayList<String>();
        var roots = StandInLauncher.class.getClassLoader().getResources("data/" + namespace + "/" + kind);
        while (roots.hasMoreElements()) {
            Path dir = ClasspathFolder.of(roots.nextElement().toURI());
            try (var files = Files.list(dir)) {
                files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".json"))
                        .forEach(n -> names.add(n.substring(0, n.length() - ".json".length())));
            }
        }
        return names;
    }

    private <T> void runEntrypoints(String name, Class<T> type, java.util.function.Consumer<T> call) {
        for (JsonObject mod : FabricLoader.getInstance().getModMetadata()) runEntrypoints(mod, name, type, call);
    }

    private <T> void runEntrypoints(JsonObject mod, String name, Class<T> type, java.util.function.Consumer<T> call) {
        if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(name)) return;
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(name)) {
            String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            // An entrypoint that throws is only recorded and the start goes on, whereas Fabric
            // Loader stops the game with an error.
            guard(() -> {
                Object instance = Class.forName(className).getDeclaredConstructor().newInstance();
                call.accept(type.cast(instance));
                System.out.println("entrypoint " + name + ": " + className);
            });
        }
    }

    /** One server tick: queued tasks, tick events, every level and its entities. */
    public void tick() {
        guard(() -> {
            ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
            server.tickServer();
            for (ServerLevel level : server.getAllLevels()) {
                level.tick();
                ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
            }
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        });
        guard(client::tick);
    }

    public void stop() {
        guard(client::stop);
        // The player disconnects before SERVER_STOPPING here, while in the game SERVER_STOPPING
        // fires first and the players are disconnected during the shutdown that follows.
        guard(() -> ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player().connection, server));
        guard(() -> ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server));
        guard(() -> ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server));
    }

    private void guard(ThrowingRunnable action) {
        try {
            action.run();
        } catch (Throwable t) {
            failures.add(t);
            t.printStackTrace();
        }
    }

    private void printRegistrations() {
        System.out.println("mods: " + mods);
        for (Registry<?> registry : server.registryAccess().registries()) {
            var own = registry.keySet().stream().filter(id -> mods.contains(id.getNamespace()) && !id.getNamespace().equals("minecraft")).toList();
            if (!own.isEmpty()) System.out.println("registry " + registry.key().identifier() + " (" + own.size() + "): " + own);
        }
        System.out.println("payload types clientbound (" + PayloadChannels.CLIENTBOUND.types().size() + "): " + PayloadChannels.CLIENTBOUND.types());
        System.out.println("payload types serverbound (" + PayloadChannels.SERVERBOUND.types().size() + "): " + PayloadChannels.SERVERBOUND.types());
        Map<String, Integer> hooks = new TreeMap<>();
        for (Event<?> event : Event.EVENTS) {
            if (event.listenerCount() > 0) hooks.put(eventName(event), event.listenerCount());
        }
        System.out.println("hooks (listeners per event): " + hooks);
        System.out.println("recipes: " + server.getRecipeManager().getRecipes().stream().map(r -> r.id().identifier()).toList());
        System.out.println("commands: " + server.getCommands().getDispatcher().getRoot().getChildren().stream().map(n -> "/" + n.getName()).toList());
        System.out.println("jei information pages: " + jeiRecipes.ingredientInfo().keySet().stream().map(BuiltInRegistries.ITEM::getKey).toList());
        System.out.print("levels:");
        for (ServerLevel level : server.getAllLevels()) System.out.print(" " + level.dimension().identifier());
        System.out.println();
    }

    private static String eventName(Event<?> event) {
        for (var field : event.owner().getFields()) {
            try {
                if (field.get(null) == event) return event.owner().getSimpleName() + "." + field.getName();
            } catch (ReflectiveOperationException | NullPointerException ignored) {
                // not a static field holding this event
            }
        }
        return event.owner().getSimpleName();
    }

    public static void main(String[] args) {
        boolean datagen = List.of(args).contains("--datagen");
        int ticks = 200;
        var launcher = boot(datagen);
        for (int i = 0; i < ticks; i++) launcher.tick();
        launcher.stop();
        launcher.printRegistrations();
        launcher.client.frameSummary().forEach(System.out::println);
        launcher.appliedMixins().forEach((config, mixins) -> System.out.println("mixins applied from " + config + ": " + mixins.size()));
        System.out.println("ran " + ticks + " ticks; failures: " + launcher.failures.size());
        System.exit(launcher.failures.isEmpty() ? 0 : 1);
    }

    @FunctionalInterface
    private interface ThrowingRunnable {
        void run() throws Throwable;
    }
}
