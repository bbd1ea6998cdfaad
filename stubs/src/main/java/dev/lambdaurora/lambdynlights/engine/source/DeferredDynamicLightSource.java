// Stand-in for LambDynLights' DeferredDynamicLightSource: not the mod, only what syrevel-relics calls.
// A behavior added through the manager, as the engine holds it.
package dev.lambdaurora.lambdynlights.engine.source;

import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehavior;

public final class DeferredDynamicLightSource {
    private final DynamicLightBehavior behavior;

    public DeferredDynamicLightSource(DynamicLightBehavior behavior) {
        this.behavior = behavior;
    }

    public DynamicLightBehavior behavior() { return behavior; }
}
