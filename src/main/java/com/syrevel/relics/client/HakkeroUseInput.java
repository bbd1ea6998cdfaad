package com.syrevel.relics.client;

import com.syrevel.relics.skill.HakkeroBeam;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;

/// While the use button stays held and the player holds Hakkero, only the first use
/// passes; further repeats are blocked until the button is released.
public final class HakkeroUseInput {
    private static boolean needsRelease;

    public static void initialize() {
        ClientTickEvents.START_CLIENT_TICK.register(mc -> {
            // The block clears whenever use is released or there is no player or level.
            if (mc.player == null || mc.level == null || !mc.options.keyUse.isDown()) needsRelease=false;
        });
        // A block armed before a disconnect never carries into the next session.
        ClientPlayConnectionEvents.DISCONNECT.register((handler,client) -> needsRelease=false);
    }

    /// Returns `true` for a repeated use while the button is still held with Hakkero;
    /// the first use after a release passes and arms the block.
    public static boolean blockRepeat(Minecraft mc) {
        if (mc.player == null) return false;
        if (!HakkeroBeam.holding(mc.player)) return false;
        if (needsRelease) return true;
        // The first use passes and arms the block for following repeats.
        needsRelease=true;
        return false;
    }
}
