// Stand-in for Minecraft's MinecraftServer: not the game, only what syrevel-relics calls.
// One thread plays the server thread: execute queues a task, and each tick runs the queue first.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final PlayerList playerList = new PlayerList(this);
    private final net.minecraft.core.RegistryAccess registryAccess = new net.minecraft.core.RegistryAccess();
    private int tickCount;

    public net.minecraft.core.RegistryAccess registryAccess() { return registryAccess; }

    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, then one tick of the server. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public void tickServer() {
        runTasks();
        tickCount++;
    }
}
