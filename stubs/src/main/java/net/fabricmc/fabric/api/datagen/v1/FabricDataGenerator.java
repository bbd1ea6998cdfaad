// Stand-in for Fabric API's FabricDataGenerator: not Fabric, only what syrevel-relics calls.
// Packs hold provider factories; run() builds each provider and writes its files under the output folder.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;

public final class FabricDataGenerator {
    private final FabricDataOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(String modId, Path outputFolder, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = new FabricDataOutput(modId, outputFolder);
        this.registries = registries;
    }

    public String getModId() { return output.getModId(); }

    public Pack createPack() {
        var pack = new Pack();
        packs.add(pack);
        return pack;
    }

    /** Runs every provider of every pack and waits for their files. */
    public void run() {
        for (Pack pack : packs) {
            for (DataProvider provider : pack.providers) provider.run(CachedOutput.NO_CACHE).join();
        }
    }

    public final class Pack {
        private final List<DataProvider> providers = new ArrayList<>();

        private Pack() {}

        public <T extends DataProvider> T addProvider(BiFunction<FabricDataOutput, CompletableFuture<HolderLookup.Provider>, T> factory) {
            T provider = factory.apply(output, registries);
            providers.add(provider);
            return provider;
        }
    }
}
