// Stand-in for Minecraft's GameRule: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.gamerules;

public final class GameRule<T> {
    private final String id;
    private final T defaultValue;

    GameRule(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String id() { return id; }
    public T defaultValue() { return defaultValue; }

    @Override public String toString() { return id; }
}
