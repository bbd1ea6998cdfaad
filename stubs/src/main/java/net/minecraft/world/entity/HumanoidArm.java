// Stand-in for Minecraft's HumanoidArm: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() { return this == LEFT ? RIGHT : LEFT; }
}
