// Stand-in for Minecraft's VillagerTrades: not the game, a small table of a novice's trades per
// profession, items sold for emeralds (no profession here buys).
package net.minecraft.world.entity.npc.villager;

import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

public final class VillagerTrades {
    public static final Map<VillagerProfession, List<ItemListing>> TRADES = Map.of(
            VillagerProfession.ARMORER, List.of(
                    new ItemsForEmeralds(Items.IRON_HELMET, 5, 1, 12, 0.2F),
                    new ItemsForEmeralds(Items.IRON_CHESTPLATE, 9, 1, 12, 0.2F),
                    new ItemsForEmeralds(Items.IRON_LEGGINGS, 7, 1, 12, 0.2F),
                    new ItemsForEmeralds(Items.IRON_BOOTS, 4, 1, 12, 0.2F)));

    private VillagerTrades() {}

    @FunctionalInterface
    public interface ItemListing {
        MerchantOffer getOffer(ServerLevel level, Entity trader, RandomSource random);
    }

    /** A number of an item for a price in emeralds. */
    public record ItemsForEmeralds(Item item, int emeraldCost, int count, int maxUses, float priceMultiplier) implements ItemListing {
        @Override
        public MerchantOffer getOffer(ServerLevel level, Entity trader, RandomSource random) {
            return new MerchantOffer(new ItemStack(Items.EMERALD, emeraldCost), new ItemStack(item, count), maxUses, priceMultiplier);
        }
    }
}
