// Stand-in for Minecraft's DataSlot: not the game, only what syrevel-relics calls.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);

    /** One value of a container's data, read and written through it. */
    public static DataSlot forContainer(ContainerData data, int index) {
        return new DataSlot() {
            @Override public int get() { return data.get(index); }
            @Override public void set(int value) { data.set(index, value); }
        };
    }

    /** One entry of an array, read and written through it. */
    public static DataSlot shared(int[] array, int index) {
        return new DataSlot() {
            @Override public int get() { return array[index]; }
            @Override public void set(int value) { array[index] = value; }
        };
    }

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;
            @Override public int get() { return value; }
            @Override public void set(int value) { this.value = value; }
        };
    }
}
