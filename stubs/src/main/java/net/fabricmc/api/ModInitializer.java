// Stand-in for Fabric Loader's ModInitializer: not Fabric, only what syrevel-relics calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
