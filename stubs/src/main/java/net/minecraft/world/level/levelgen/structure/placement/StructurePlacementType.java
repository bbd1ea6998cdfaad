// Stand-in for Minecraft's StructurePlacementType: not the game, only what syrevel-relics calls.
// The kind of a structure set's placement, named by the "type" of its data; the kind reads the rest.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public interface StructurePlacementType<P extends StructurePlacement> {
    StructurePlacementType<RandomSpreadStructurePlacement> RANDOM_SPREAD = register("random_spread", RandomSpreadStructurePlacement.CODEC);

    /** A kind by its id in the built-in registry of kinds. */
    Codec<StructurePlacementType<?>> CODEC = Identifier.CODEC.comapFlatMap(id -> {
        StructurePlacementType<?> type = BuiltInRegistries.STRUCTURE_PLACEMENT.getValue(id);
        return type == null ? DataResult.error(() -> "Unknown structure placement type: " + id) : DataResult.success(type);
    }, BuiltInRegistries.STRUCTURE_PLACEMENT::getKey);

    MapCodec<P> codec();

    private static <P extends StructurePlacement> StructurePlacementType<P> register(String name, MapCodec<P> codec) {
        return Registry.register(BuiltInRegistries.STRUCTURE_PLACEMENT, Identifier.withDefaultNamespace(name), () -> codec);
    }
}
