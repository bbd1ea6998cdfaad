// Stand-in for Minecraft's PlayerModelType: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM("slim"),
    WIDE("default");

    private final String id;

    PlayerModelType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
