// Stand-in for Jade's WailaClientRegistration: not Jade, only what syrevel-relics calls.
// The one registration Jade hands every plugin: it keeps the ray trace callbacks; rayTrace passes an
// accessor through each in order.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.HitResult;
import snownee.jade.api.Accessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.callback.JadeRayTraceCallback;

public final class WailaClientRegistration implements IWailaClientRegistration {
    private static final WailaClientRegistration INSTANCE = new WailaClientRegistration();
    private final List<JadeRayTraceCallback> rayTraceCallbacks = new ArrayList<>();

    private WailaClientRegistration() {}

    public static WailaClientRegistration instance() { return INSTANCE; }

    @Override public void addRayTraceCallback(JadeRayTraceCallback callback) { rayTraceCallbacks.add(callback); }

    @Override public EntityAccessor.Builder entityAccessor() { return new EntityAccessorImpl.Builder(); }

    public Accessor<?> rayTrace(HitResult hit, Accessor<?> accessor) {
        Accessor<?> current = accessor;
        for (JadeRayTraceCallback callback : rayTraceCallbacks) current = callback.onRayTrace(hit, current, accessor);
        return current;
    }
}
