// Stand-in for Minecraft's UVPair: not the game, only what syrevel-relics calls.
package net.minecraft.client.model.geom.builders;

public record UVPair(float u, float v) {
    /** u from a packed pair (u's float bits high, v's low). */
    public static float unpackU(long packed) {
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    public static float unpackV(long packed) {
        return Float.intBitsToFloat((int) packed);
    }
}
