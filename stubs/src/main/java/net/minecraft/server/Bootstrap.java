// Stand-in for Minecraft's Bootstrap: not the game, only what syrevel-relics calls.
// Loads the vanilla registrations that are made by static initialisers, once.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static volatile boolean done;

    private Bootstrap() {}

    public static void bootStrap() {
        if (done) return;
        done = true;
        if (Blocks.AIR == null) throw new IllegalStateException("Blocks did not register");
        if (Items.AIR == null) throw new IllegalStateException("Items did not register");
        if (SmeltingRecipe.SERIALIZER == null) throw new IllegalStateException("Recipe serializers did not register");
    }
}
