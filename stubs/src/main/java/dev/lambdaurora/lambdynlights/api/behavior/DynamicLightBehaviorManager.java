// Stand-in for LambDynLights' DynamicLightBehaviorManager: not the mod, only what syrevel-relics calls.
package dev.lambdaurora.lambdynlights.api.behavior;

public interface DynamicLightBehaviorManager {
    void add(DynamicLightBehavior behavior);

    boolean remove(DynamicLightBehavior behavior);
}
