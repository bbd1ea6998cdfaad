// Stand-in for Jade's IWailaPlugin: not Jade, only what syrevel-relics calls (entrypoint "jade").
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {}
}
