// Stand-in for Minecraft's Position: not the game, only what syrevel-relics calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
