// Stand-in for Minecraft's SlotDisplay: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;

/**
 * Only four variants; the game's also has empty and fuel displays.
 */
public interface SlotDisplay {
    record ItemSlotDisplay(Holder<Item> item) implements SlotDisplay {
        public ItemSlotDisplay(Item item) {
            this(item.builtInRegistryHolder());
        }
    }

    record ItemStackSlotDisplay(ItemStackTemplate stack) implements SlotDisplay {
    }

    record TagSlotDisplay(TagKey<Item> tag) implements SlotDisplay {
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
    }
}
