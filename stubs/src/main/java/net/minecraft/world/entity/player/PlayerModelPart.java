// Stand-in for Minecraft's PlayerModelPart: not the game, only what syrevel-relics calls.
// The skin layers a player can show, each a bit of the customisation mask.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    CAPE("cape"),
    JACKET("jacket"),
    LEFT_SLEEVE("left_sleeve"),
    RIGHT_SLEEVE("right_sleeve"),
    LEFT_PANTS_LEG("left_pants_leg"),
    RIGHT_PANTS_LEG("right_pants_leg"),
    HAT("hat");

    private final String id;

    PlayerModelPart(String id) {
        this.id = id;
    }

    public int getMask() { return 1 << ordinal(); }
    public String getId() { return id; }
}
