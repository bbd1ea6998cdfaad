// Stand-in for LambDynLights' DynamicLightsContext: not the mod, only what syrevel-relics calls.
package dev.lambdaurora.lambdynlights.api;

import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager;

public interface DynamicLightsContext {
    DynamicLightBehaviorManager dynamicLightBehaviorManager();
}
