// Stand-in for Minecraft's ModelLayers: not the game, only what syrevel-relics calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public class ModelLayers {
    /**
     * Only five of Minecraft's many layer locations exist in this stub.
     */
    public static final ModelLayerLocation END_CRYSTAL = register("end_crystal");
    public static final ModelLayerLocation PHANTOM = register("phantom");
    public static final ModelLayerLocation PLAYER = register("player");
    public static final ModelLayerLocation PLAYER_SLIM = register("player_slim");
    public static final ModelLayerLocation WIND_CHARGE = register("wind_charge");

    private static ModelLayerLocation register(String path) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(path), "main");
    }
}
