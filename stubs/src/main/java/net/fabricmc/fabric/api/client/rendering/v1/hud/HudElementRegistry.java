// Stand-in for Fabric API's HudElementRegistry: not Fabric, only what syrevel-relics calls.
// The HUD's layers in drawing order: the game's own (which the stand-in leaves empty, except the
// boss bars), and those mods attach next to them. An id is taken once.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Identifier> ORDER = new ArrayList<>(VanillaHudElements.ORDER);
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        for (Identifier id : VanillaHudElements.ORDER) ELEMENTS.put(id, (graphics, delta) -> {});
        ELEMENTS.put(VanillaHudElements.BOSS_BAR, (graphics, delta) -> Minecraft.getInstance().gui.getBossOverlay().extractRenderState(graphics));
    }

    private HudElementRegistry() {}

    public static void addFirst(Identifier id, HudElement element) { insert(0, id, element); }

    public static void addLast(Identifier id, HudElement element) { insert(ORDER.size(), id, element); }

    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        insert(indexOf(before), id, element);
    }

    private static int indexOf(Identifier id) {
        int index = ORDER.indexOf(id);
        if (index < 0) throw new IllegalArgumentException("No HUD element with id " + id);
        return index;
    }

    private static void insert(int index, Identifier id, HudElement element) {
        if (ELEMENTS.containsKey(id)) throw new IllegalArgumentException("A HUD element with id " + id + " already exists");
        ORDER.add(index, id);
        ELEMENTS.put(id, element);
    }

    /** The layers in drawing order. */
    public static List<HudElement> elements() {
        List<HudElement> result = new ArrayList<>();
        for (Identifier id : ORDER) result.add(ELEMENTS.get(id));
        return result;
    }

    public static List<Identifier> ids() { return List.copyOf(ORDER); }
}
