// Stand-in for Jade's IWailaClientRegistration: not Jade, only what syrevel-relics calls.
package snownee.jade.api;

import snownee.jade.api.callback.JadeRayTraceCallback;

public interface IWailaClientRegistration {
    void addRayTraceCallback(JadeRayTraceCallback callback);

    EntityAccessor.Builder entityAccessor();
}
