// Stand-in for LambDynLights' main class: not the mod, only what syrevel-relics calls.
// The context handed to initializers and the registry of the behaviors they add; tick() lists the
// sources that ticking updates this tick (changed or removed ones); the engine ticks at the end of
// each client tick.
package dev.lambdaurora.lambdynlights;

import dev.lambdaurora.lambdynlights.api.DynamicLightsContext;
import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehavior;
import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager;
import dev.lambdaurora.lambdynlights.engine.source.DeferredDynamicLightSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import java.util.ArrayList;
import java.util.List;

public final class LambDynLights implements DynamicLightsContext, DynamicLightBehaviorManager {
    private final List<DeferredDynamicLightSource> sources = new ArrayList<>();
    private boolean disableTicking;

    public LambDynLights() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> tick());
    }

    @Override public DynamicLightBehaviorManager dynamicLightBehaviorManager() { return this; }

    @Override
    public void add(DynamicLightBehavior behavior) {
        sources.add(new DeferredDynamicLightSource(behavior));
    }

    @Override
    public boolean remove(DynamicLightBehavior behavior) {
        return sources.removeIf(source -> source.behavior() == behavior);
    }

    private boolean shouldTick(DeferredDynamicLightSource source) {
        return !disableTicking;
    }

    /** One engine tick: the sources that tick, drop those whose behavior is removed, and report the changed ones. */
    public List<DeferredDynamicLightSource> tick() {
        List<DeferredDynamicLightSource> changed = new ArrayList<>();
        sources.removeIf(source -> source.behavior().isRemoved());
        for (DeferredDynamicLightSource source : sources) {
            if (shouldTick(source) && source.behavior().hasChanged()) changed.add(source);
        }
        return changed;
    }
}
