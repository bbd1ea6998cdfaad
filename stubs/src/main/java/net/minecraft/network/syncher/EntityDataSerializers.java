// Stand-in for Minecraft's EntityDataSerializers: not the game, only what syrevel-relics calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3fc;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = EntityDataSerializer.of(ItemStack::copy);
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = EntityDataSerializer.forValueType();

    private EntityDataSerializers() {}
}
