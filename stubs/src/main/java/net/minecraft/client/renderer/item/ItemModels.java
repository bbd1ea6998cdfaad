// Stand-in for Minecraft's ItemModels: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

/** The item model codec types by id, as item definitions name them in "type". */
public class ItemModels {
    public static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ItemModel.Unbaked>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();
}
