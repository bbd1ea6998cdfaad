// Stand-in for JEI's RecipeRegistration: not JEI, only what syrevel-relics calls.
// Keeps the information pages added per item.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class RecipeRegistration implements IRecipeRegistration {
    private final Map<Item, List<Component>> ingredientInfo = new LinkedHashMap<>();

    @Override
    public void addIngredientInfo(ItemLike ingredient, Component... descriptionComponents) {
        ingredientInfo.computeIfAbsent(ingredient.asItem(), item -> new ArrayList<>()).addAll(List.of(descriptionComponents));
    }

    public Map<Item, List<Component>> ingredientInfo() { return ingredientInfo; }
}
