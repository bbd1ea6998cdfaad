// Stand-in for Fabric API's DataGeneratorEntrypoint: not Fabric, only what syrevel-relics calls.
package net.fabricmc.fabric.api.datagen.v1;

@FunctionalInterface
public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator generator);
}
