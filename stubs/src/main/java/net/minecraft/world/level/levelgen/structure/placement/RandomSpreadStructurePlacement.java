// Stand-in for Minecraft's RandomSpreadStructurePlacement: not the game, only what syrevel-relics calls.
// One start per spacing×spacing grid region of chunks, at a seeded offset inside it.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Random;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    /**
     * The game's placement codec also reads locate_offset, frequency_reduction_method and
     * exclusion_zone; this stub defines no such fields, so those keys in data are ignored.
     */
    public static final MapCodec<RandomSpreadStructurePlacement> CODEC = RecordCodecBuilder.<RandomSpreadStructurePlacement>mapCodec(i -> i.group(
            Codec.FLOAT.validate(f -> f >= 0.0F && f <= 1.0F ? DataResult.success(f) : DataResult.error(() -> "Frequency outside [0, 1]: " + f))
                    .optionalFieldOf("frequency", 1.0F).forGetter(StructurePlacement::frequency),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("salt").forGetter(StructurePlacement::salt),
            Codec.intRange(0, 4096).fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::spacing),
            Codec.intRange(0, 4096).fieldOf("separation").forGetter(RandomSpreadStructurePlacement::separation),
            RandomSpreadType.CODEC.optionalFieldOf("spread_type", RandomSpreadType.LINEAR).forGetter(RandomSpreadStructurePlacement::spreadType)
    ).apply(i, RandomSpreadStructurePlacement::new)).flatXmap(RandomSpreadStructurePlacement::validate, RandomSpreadStructurePlacement::validate);

    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;

    public RandomSpreadStructurePlacement(float frequency, int salt, int spacing, int separation, RandomSpreadType spreadType) {
        super(frequency, salt);
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
    }

    private static DataResult<RandomSpreadStructurePlacement> validate(RandomSpreadStructurePlacement placement) {
        return placement.spacing <= placement.separation
                ? DataResult.error(() -> "Spacing has to be larger than separation") : DataResult.success(placement);
    }

    public int spacing() { return spacing; }
    public int separation() { return separation; }
    public RandomSpreadType spreadType() { return spreadType; }

    /** The chunk the region holding (chunkX, chunkZ) places its start in. */
    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(regionX * 341873128712L + regionZ * 132897987541L + seed + salt());
        int range = spacing - separation;
        int offsetX = spreadType.evaluate(random, range);
        int offsetZ = spreadType.evaluate(random, range);
        return new ChunkPos(regionX * spacing + offsetX, regionZ * spacing + offsetZ);
    }

    @Override public StructurePlacementType<?> type() { return StructurePlacementType.RANDOM_SPREAD; }

    @Override protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos potential = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        return potential.x() == chunkX && potential.z() == chunkZ;
    }

    public enum RandomSpreadType {
        LINEAR, TRIANGULAR;

        static final Codec<RandomSpreadType> CODEC = Codec.STRING.comapFlatMap(name -> switch (name) {
            case "linear" -> DataResult.success(LINEAR);
            case "triangular" -> DataResult.success(TRIANGULAR);
            default -> DataResult.error(() -> "Unknown spread type: " + name);
        }, type -> type.name().toLowerCase(java.util.Locale.ROOT));

        int evaluate(Random random, int range) {
            return this == LINEAR ? random.nextInt(range) : (random.nextInt(range) + random.nextInt(range)) / 2;
        }
    }
}
