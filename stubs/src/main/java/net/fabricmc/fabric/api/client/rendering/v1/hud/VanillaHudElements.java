// Stand-in for Fabric API's VanillaHudElements: not Fabric, only what syrevel-relics calls.
// The ids of the game's own HUD layers, in the order the HUD draws them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier MISC_OVERLAYS = Identifier.withDefaultNamespace("misc_overlays");
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier HEALTH_BAR = Identifier.withDefaultNamespace("health_bar");
    public static final Identifier EXPERIENCE_LEVEL = Identifier.withDefaultNamespace("experience_level");
    public static final Identifier STATUS_EFFECTS = Identifier.withDefaultNamespace("status_effects");
    public static final Identifier BOSS_BAR = Identifier.withDefaultNamespace("boss_bar");
    public static final Identifier SCOREBOARD = Identifier.withDefaultNamespace("scoreboard");
    public static final Identifier OVERLAY_MESSAGE = Identifier.withDefaultNamespace("overlay_message");
    public static final Identifier TITLE_AND_SUBTITLE = Identifier.withDefaultNamespace("title_and_subtitle");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");
    public static final Identifier PLAYER_LIST = Identifier.withDefaultNamespace("player_list");
    public static final Identifier SUBTITLES = Identifier.withDefaultNamespace("subtitles");

    /**
     * This order list has no public counterpart in Fabric, and it holds only the thirteen ids
     * above, while Fabric also names further vanilla layers such as ARMOR_BAR and FOOD_BAR.
     */
    static final List<Identifier> ORDER = List.of(MISC_OVERLAYS, CROSSHAIR, HOTBAR, HEALTH_BAR, EXPERIENCE_LEVEL, STATUS_EFFECTS,
            BOSS_BAR, SCOREBOARD, OVERLAY_MESSAGE, TITLE_AND_SUBTITLE, CHAT, PLAYER_LIST, SUBTITLES);

    private VanillaHudElements() {}
}
