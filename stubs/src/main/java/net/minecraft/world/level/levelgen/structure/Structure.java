// Stand-in for Minecraft's Structure: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return RecordCodecBuilder.mapCodec(i -> i.group(settingsCodec()).apply(i, factory));
    }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec() {
        return StructureSettings.CODEC.forGetter(structure -> structure.settings);
    }

    public HolderSet<Biome> biomes() { return settings.biomes(); }

    public abstract StructureType<?> type();

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    /** The start of this structure in the chunk, or INVALID_START where it finds no place. */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource,
            RandomState randomState, long seed, ChunkPos chunkPos, int references, LevelHeightAccessor height,
            Predicate<Holder<Biome>> validBiome) {
        var context = new GenerationContext(registryAccess, generator, biomeSource, randomState, seed, chunkPos, height, validBiome);
        // Calls findGenerationPoint without testing validBiome at the stub's position; the game
        // drops a stub whose biome fails that test.
        Optional<GenerationStub> stub = findGenerationPoint(context);
        if (stub.isEmpty()) return StructureStart.INVALID_START;
        StructurePiecesBuilder builder = stub.get().getPiecesBuilder();
        StructureStart start = new StructureStart(this, chunkPos, references, builder.build());
        return start.isValid() ? start : StructureStart.INVALID_START;
    }

    /**
     * Holds only biomes, while the game's settings also carry spawn overrides, a generation step
     * and terrain adaptation.
     */
    public record StructureSettings(HolderSet<Biome> biomes) {
        /** Biomes are given as a biome tag ("#namespace:path"); membership is asked of each biome's holder. */
        private static final Codec<HolderSet<Biome>> BIOMES = Codec.STRING.comapFlatMap(
                text -> text.startsWith("#")
                        ? DataResult.success(new BiomeTag(TagKey.create(Registries.BIOME, Identifier.parse(text.substring(1)))))
                        : DataResult.error(() -> "Expected a biome tag: " + text),
                set -> "#" + set.unwrapKey().orElseThrow().location());
        /**
         * Reads only a "#" tag, while the game's biomes field also takes one biome id or a list of
         * ids.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                BIOMES.fieldOf("biomes").forGetter(StructureSettings::biomes)).apply(i, StructureSettings::new));
    }

    /**
     * Lists no members, so only contains answers; the game's named set streams the tag's biomes
     * once it is bound.
     */
    private record BiomeTag(TagKey<Biome> key) implements HolderSet<Biome> {
        @Override public Stream<Holder<Biome>> stream() { return Stream.empty(); }
        @Override public int size() { return 0; }
        @Override public Holder<Biome> get(int index) { throw new IndexOutOfBoundsException(index); }
        @Override public boolean contains(Holder<Biome> holder) { return holder.is(key); }
        @Override public Optional<TagKey<Biome>> unwrapKey() { return Optional.of(key); }
        @Override public Iterator<Holder<Biome>> iterator() { return List.<Holder<Biome>>of().iterator(); }
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            RandomState randomState, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor,
            Predicate<Holder<Biome>> validBiome) {}

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
