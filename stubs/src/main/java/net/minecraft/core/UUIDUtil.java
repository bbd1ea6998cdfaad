// Stand-in for Minecraft's UUIDUtil: not the game, only what syrevel-relics calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import java.util.UUID;

/**
 * The int codec writes a plain list of four ints, so NBT gets a list tag where the game writes an
 * int array; in JSON both give the same array.
 */
public final class UUIDUtil {
    /** Four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(
            ints -> ints.size() == 4 ? DataResult.success(uuidFromIntArray(ints)) : DataResult.error(() -> "Invalid UUID " + ints + ": expected 4 ints"),
            UUIDUtil::uuidToIntArray);
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(text -> {
        try {
            return DataResult.success(UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + text + ": " + e.getMessage());
        }
    }, UUID::toString);

    private UUIDUtil() {}

    private static List<Integer> uuidToIntArray(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return List.of((int) (most >> 32), (int) most, (int) (least >> 32), (int) least);
    }

    private static UUID uuidFromIntArray(List<Integer> ints) {
        return new UUID((long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL, (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL);
    }
}
