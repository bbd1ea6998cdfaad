// Stand-in for JEI's IModPlugin: not JEI, only what syrevel-relics calls (entrypoint "jei_mod_plugin").
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.resources.Identifier;

public interface IModPlugin {
    Identifier getPluginUid();

    default void registerRecipes(IRecipeRegistration registration) {}
}
