// Stand-in for Do a Barrel Roll's client class: not the mod, only what syrevel-relics calls.
package nl.enjarai.doabarrelroll;

import net.minecraft.client.Minecraft;

public final class DoABarrelRollClient {
    private DoABarrelRollClient() {}

    /** Whether the local player is fall flying (the mod's controls then take over). */
    public static boolean isFallFlying() {
        Minecraft client = Minecraft.getInstance();
        return client != null && client.player != null && client.player.isFallFlying();
    }
}
