// Stand-in for Minecraft's ContainerData: not the game, only what syrevel-relics calls.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
