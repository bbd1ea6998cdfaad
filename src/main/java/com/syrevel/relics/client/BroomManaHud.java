/*
 * Draws the mana bar, four focus bubbles and the faith bar above the hotbar, using values the
 * server sends and the player's held items. The network receiver stores clamped mana and focus, a
 * disconnect resets both bars and focus, and render reads that state each frame. Faith is read
 * from the player directly during render rather than from the packet.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.network.BroomManaPayload;
import com.syrevel.relics.skill.BroomMagic;
import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.skill.SanaeFaith;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;

/** HUD layer that draws the broom mana, focus and faith bars. */
public final class BroomManaHud {
    /**
     * Reset to 1000 on disconnect, which is the top of the range the receiver clamps mana tenths
     * to.
     */
    private static final ManaBar BAR = new ManaBar(1000);
    private static final ManaBar FAITH = new ManaBar(0, ManaBar.Style.FAITH);
    /**
     * Focus as last received, clamped to 0-320 and read by the bubble fills.
     */
    private static int focus;

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(BroomManaPayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    int tenths = Math.clamp(payload.tenths(), 0, 1000);
                    BAR.update(tenths);
                    // Mirror the server's mana value on the client player.
                    BroomMagic.applyClientMana(context.client().player, tenths);
                    focus = Math.clamp(payload.focus(), 0, 320);
                }));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            focus = 0;
            BAR.reset(1000);
            FAITH.reset(0);
        });
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                SyrevelRelics.id("broom_mana"), BroomManaHud::render);
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null || player.isSpectator() || client.options.hideGui) {
            BAR.snap();
            FAITH.reset(0);
            return;
        }
        boolean riding = BroomMagic.holding(player);
        boolean hakkero = HakkeroBeam.holding(player);
        boolean gohei = player.getMainHandItem().is(ModItems.SANAE_GOHEI)
                || player.getOffhandItem().is(ModItems.SANAE_GOHEI);
        boolean mana = riding || hakkero;
        if (!mana) BAR.snap();
        if (!gohei) FAITH.reset(0);
        if (!mana && !gohei) return;

        // The bars start 99 pixels right of the screen centre and 15 above the bottom. Width is
        // capped at 152 and keeps an 8-pixel right margin, and a width under 8 draws nothing.
        int x = g.guiWidth() / 2 + 99;
        int y = g.guiHeight() - 15;
        int width = Math.min(152, g.guiWidth() - x - 8);
        if (width < 8) return;
        if (mana) {
            // Four bubbles share the width minus three 3-pixel gaps, at most 24 pixels each; a
            // width of 152 gives 143 / 4 = 35, so 24.
            int bubbleWidth = Math.min(24, (width - 9) / 4);
            // Bubbles are drawn only when BroomMagic.holding is true; with hakkero alone, only the
            // bar is shown.
            for (int bubble = 0; bubble < (riding ? 4 : 0); bubble++) {
                int bx = x + bubble * (bubbleWidth + 3);
                int by = y - 10;
                g.fill(bx - 1, by - 1, bx + bubbleWidth + 1, by + 6, 0xFFBEA5D8);
                g.fill(bx, by, bx + bubbleWidth, by + 5, 0xFF4D3865);
                // The frame is one stratum; the fill overlays are drawn in the next one.
                g.nextStratum();
                // Charge is the percentage of this bubble's band, from FOCUS_THRESHOLDS[bubble] to
                // the next entry, that focus has filled. Focus halfway through the band gives 50,
                // focus below it gives 0 and focus past it gives 100. The array needs at least
                // five entries for bubble 3.
                int charge = (int) (100.0F * Math.clamp(focus - BroomMagic.FOCUS_THRESHOLDS[bubble], 0,
                        BroomMagic.FOCUS_THRESHOLDS[bubble + 1] - BroomMagic.FOCUS_THRESHOLDS[bubble])
                        / (BroomMagic.FOCUS_THRESHOLDS[bubble + 1] - BroomMagic.FOCUS_THRESHOLDS[bubble]));
                g.fill(bx, by, bx + bubbleWidth * charge / 100, by + 5,
                        charge == 100 ? 0xFFFFDF95 : 0xFFBF8EEE);
                // A full bubble turns gold and gets a one-pixel white mark at its centre.
                if (charge == 100)
                    g.fill(bx + bubbleWidth / 2, by + 1, bx + bubbleWidth / 2 + 1, by + 4, 0xFFFFFFFF);
            }
            BAR.render(g, x, y, width);
        }
        if (gohei) {
            FAITH.update(SanaeFaith.tenths(player));
            // Faith sits above the bubbles when they are shown, above the mana bar for hakkero
            // alone, and on the base line when no mana bar is drawn.
            FAITH.render(g, x, mana ? y - (riding ? 24 : 15) : y, width);
        }
    }
}
