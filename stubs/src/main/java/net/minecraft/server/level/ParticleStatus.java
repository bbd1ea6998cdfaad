// Stand-in for Minecraft's ParticleStatus: not the game, only what syrevel-relics calls.
package net.minecraft.server.level;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
