// Stand-in for Minecraft's GameRules: not the game, only what syrevel-relics calls.
// The values set on this server, each rule falling back to its default.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawn_mobs", true);
    public static final GameRule<Boolean> SPAWN_MONSTERS = new GameRule<>("spawn_monsters", true);
    public static final GameRule<Boolean> SPAWN_PHANTOMS = new GameRule<>("spawn_phantoms", true);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value, MinecraftServer server) {
        values.put(rule, value);
    }
}
