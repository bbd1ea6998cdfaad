// Stand-in for Minecraft's OptionInstance: not the game, only what syrevel-relics calls.
// One option: its caption key and current value.
package net.minecraft.client;

public final class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initialValue) {
        this.caption = caption;
        this.value = initialValue;
    }

    public T get() { return value; }
    public void set(T value) { this.value = value; }
    public String caption() { return caption; }
}
