// Stand-in for Minecraft's KeyMapping: not the game, only what syrevel-relics calls.
// A named binding to a key with a held state and a count of clicks not yet consumed. The
// keyboard handler (or a test) presses a key through click(type, code) and set(type, code, down);
// every mapping bound to that key follows.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final Category category;
    private final InputConstants.Type type;
    private final int key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.type = type;
        this.key = keyCode;
        this.category = category;
    }

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** Adds a mapping to the client's list (a later mapping of the same name takes its place). */
    public static void register(KeyMapping mapping) {
        ALL.put(mapping.name, mapping);
    }

    public static Collection<KeyMapping> all() { return Collections.unmodifiableCollection(ALL.values()); }

    /** A press of the key: every mapping bound to it counts one more click. */
    public static void click(InputConstants.Type type, int keyCode) {
        for (KeyMapping mapping : bound(type, keyCode)) mapping.clickCount++;
    }

    /** The key goes down or up: every mapping bound to it follows. */
    public static void set(InputConstants.Type type, int keyCode, boolean down) {
        for (KeyMapping mapping : bound(type, keyCode)) mapping.setDown(down);
    }

    private static List<KeyMapping> bound(InputConstants.Type type, int keyCode) {
        List<KeyMapping> result = new ArrayList<>();
        for (KeyMapping mapping : ALL.values()) if (mapping.type == type && mapping.key == keyCode) result.add(mapping);
        return result;
    }

    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { this.isDown = down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }
    public Category getCategory() { return category; }
    public InputConstants.Type getType() { return type; }

    @Override public int compareTo(KeyMapping other) { return name.compareTo(other.name); }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = new Category(Identifier.withDefaultNamespace("gameplay"));
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));
    }
}
