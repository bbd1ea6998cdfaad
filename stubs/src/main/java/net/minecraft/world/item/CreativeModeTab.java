// Stand-in for Minecraft's CreativeModeTab: not the game, only what syrevel-relics calls.
// buildContents runs the tab's generator and keeps the accepted stacks in order.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    protected CreativeModeTab(Component displayName, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() { return displayName; }

    public void buildContents(ItemDisplayParameters parameters) {
        ItemDisplayBuilder output = new ItemDisplayBuilder(parameters.enabledFeatures());
        displayItemsGenerator.accept(parameters, output);
        displayItems = Collections.unmodifiableList(output.items);
    }

    public Collection<ItemStack> getDisplayItems() { return displayItems; }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    static final class ItemDisplayBuilder implements Output {
        private final FeatureFlagSet features;
        final List<ItemStack> items = new ArrayList<>();

        ItemDisplayBuilder(FeatureFlagSet features) {
            this.features = features;
        }

        /**
         * The visibility is ignored: every accepted stack goes into the one list of display items,
         * and a repeat throws even when marked search-tab only. Minecraft keeps separate tab and
         * search lists and lets a search-only stack repeat.
         */
        @Override public void accept(ItemStack stack, TabVisibility visibility) {
            if (stack.getCount() != 1) throw new IllegalArgumentException("Stack size must be exactly 1");
            for (ItemStack shown : items) {
                if (ItemStack.isSameItemSameComponents(shown, stack)) {
                    throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a Creative Mode Tab");
                }
            }
            if (stack.isItemEnabled(features)) items.add(stack);
        }
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {};

        public Builder title(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        /** The tab's icon is drawn by nothing here. */
        public Builder icon(Supplier<ItemStack> iconGenerator) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItemsGenerator) {
            this.displayItemsGenerator = displayItemsGenerator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(displayName, displayItemsGenerator);
        }
    }
}
