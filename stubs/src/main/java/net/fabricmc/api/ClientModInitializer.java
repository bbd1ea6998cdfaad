// Stand-in for Fabric Loader's ClientModInitializer: not Fabric, only what syrevel-relics calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
