// Stand-in for Minecraft's AbstractCookingRecipe: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    protected final Recipe.CommonInfo commonInfo;
    private final String group;
    private final Ingredient input;
    protected final ItemStackTemplate result;
    private final float experience;
    private final int cookingTime;

    protected AbstractCookingRecipe(Recipe.CommonInfo commonInfo, String group, Ingredient input, ItemStackTemplate result,
                                    float experience, int cookingTime) {
        this.commonInfo = commonInfo;
        this.group = group;
        this.input = input;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override public boolean matches(SingleRecipeInput input, Level level) {
        return this.input.test(input.item());
    }

    @Override public ItemStack assemble(SingleRecipeInput input) {
        return result.create();
    }

    @Override public abstract RecipeType<? extends AbstractCookingRecipe> getType();

    @Override public String group() { return group; }

    public Ingredient input() { return input; }

    public float experience() { return experience; }

    public int cookingTime() { return cookingTime; }
}
