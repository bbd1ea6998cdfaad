// Stand-in for Minecraft's SmithingTemplateItem: not the game, only what syrevel-relics calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.TooltipDisplay;

public class SmithingTemplateItem extends Item {
    private final Component appliesTo;
    private final Component ingredients;

    public SmithingTemplateItem(Component appliesTo, Component ingredients, Component baseSlotDescription,
                                Component additionsSlotDescription, List<Identifier> baseSlotEmptyIcons,
                                List<Identifier> additionalSlotEmptyIcons, Properties properties) {
        // The slot descriptions and empty-slot icons are dropped here, whereas Minecraft keeps
        // them for the smithing screen.
        super(properties);
        this.appliesTo = appliesTo;
        this.ingredients = ingredients;
    }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                          Consumer<Component> lines, TooltipFlag flag) {
        // Only the two given lines are added, without the headings Minecraft puts around them.
        lines.accept(appliesTo);
        lines.accept(ingredients);
    }
}
