// Stand-in for Minecraft's NbtOps: not the game, only what syrevel-relics calls.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }
    @Override public Tag createNumeric(Number value) { return DoubleTag.valueOf(value.doubleValue()); }
    @Override public Tag createByte(byte value) { return ByteTag.valueOf(value); }
    @Override public Tag createShort(short value) { return ShortTag.valueOf(value); }
    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }
    @Override public Tag createLong(long value) { return LongTag.valueOf(value); }
    @Override public Tag createFloat(float value) { return FloatTag.valueOf(value); }
    @Override public Tag createDouble(double value) { return DoubleTag.valueOf(value); }
    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf((byte) (value ? 1 : 0)); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    /**
     * Always builds a ListTag. The game's NbtOps packs a list made wholly of byte, int or long
     * tags into a ByteArrayTag, IntArrayTag or LongArrayTag.
     */
    @Override public Tag createList(Stream<Tag> values) {
        var list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        var tag = new CompoundTag();
        entries.forEach(p -> tag.put(p.getFirst().asString().orElseThrow(() -> new IllegalArgumentException("Map key is not a string: " + p.getFirst())), p.getSecond()));
        return tag;
    }

    @Override public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    @Override public DataResult<String> getStringValue(Tag input) {
        return input.asString().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a string: " + input));
    }

    @Override public DataResult<Stream<Tag>> getStream(Tag input) {
        // Only a ListTag gives a stream here, whereas the game's array tags stream too.
        return input instanceof ListTag list ? DataResult.success(list.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag compound) {
            return DataResult.success(compound.keySet().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), compound.get(k))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override public String toString() { return "NBT"; }
}
