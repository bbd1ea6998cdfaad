// Stand-in for Minecraft's RegistryDataLoader: not the game, only what syrevel-relics calls.
// Data-driven registries: an id is read on first lookup from data/<ns>/<registry dir>/<path>.json
// on the classpath with the registry's codec (so a missing file of the mod fails as in the game);
// a minecraft: id with no file takes the vanilla value its owner declares, if any (every minecraft:
// biome is a plain Biome; the stand-in has no vanilla structure sets).
package net.minecraft.resources;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public final class RegistryDataLoader {
    private static final Codec<DamageType> DAMAGE_TYPE = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId),
            Codec.STRING.xmap(name -> DamageScaling.valueOf(name.toUpperCase(Locale.ROOT)), s -> s.name().toLowerCase(Locale.ROOT))
                    .fieldOf("scaling").forGetter(DamageType::scaling),
            Codec.FLOAT.fieldOf("exhaustion").forGetter(DamageType::exhaustion)
    ).apply(i, DamageType::new));

    /** The registries the server reads from data (owners add theirs here). */
    public static final List<RegistryData<?>> WORLDGEN_REGISTRIES = List.of(
            new RegistryData<>(Registries.DAMAGE_TYPE, DAMAGE_TYPE, id -> DamageTypes.VANILLA.get(ResourceKey.create(Registries.DAMAGE_TYPE, id))),
            new RegistryData<>(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC, id -> Enchantments.VANILLA.get(ResourceKey.create(Registries.ENCHANTMENT, id))),
            new RegistryData<>(Registries.BIOME, Biome.DIRECT_CODEC, id -> new Biome()),
            new RegistryData<>(Registries.STRUCTURE_SET, StructureSet.DIRECT_CODEC, id -> null));

    private RegistryDataLoader() {}

    public static <T> MappedRegistry<T> load(RegistryData<T> data, HolderLookup.Provider lookup) {
        String directory = Registries.elementsDirPath(data.key());
        return new MappedRegistry<>(data.key(), id -> {
            String path = "data/" + id.getNamespace() + "/" + directory + "/" + id.getPath() + ".json";
            var url = RegistryDataLoader.class.getClassLoader().getResource(path);
            if (url == null) return id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) ? data.vanilla().apply(id) : null;
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                return data.elementCodec().parse(RegistryOps.create(JsonOps.INSTANCE, lookup), JsonParser.parseReader(reader))
                        .getOrThrow(error -> new IllegalStateException("Failed to parse " + path + ": " + error));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec, Function<Identifier, T> vanilla) {
    }
}
