// Stand-in for LambDynLights' DynamicLightsInitializer: not the mod, only what syrevel-relics calls.
// The entrypoint "lambdynlights:initializer".
package dev.lambdaurora.lambdynlights.api;

public interface DynamicLightsInitializer {
    void onInitializeDynamicLights(DynamicLightsContext context);
}
