// Stand-in for Minecraft's StructureSet: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Entries read the structure only as an id in the structure registry; the game's entry codec also
 * accepts a structure written inline in the set's data.
 */
public record StructureSet(List<StructureSelectionEntry> structures, StructurePlacement placement) {
    /** A worldgen/structure_set data file: its structures (by id, from the structure registry) and their placement. */
    public static final Codec<StructureSet> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            StructureSelectionEntry.CODEC.listOf().fieldOf("structures").forGetter(StructureSet::structures),
            StructurePlacement.CODEC.fieldOf("placement").forGetter(StructureSet::placement)
    ).apply(i, StructureSet::new));

    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
        public static final Codec<StructureSelectionEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                RegistryFixedCodec.create(Registries.STRUCTURE).fieldOf("structure").forGetter(StructureSelectionEntry::structure),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("weight").forGetter(StructureSelectionEntry::weight)
        ).apply(i, StructureSelectionEntry::new));
    }
}
