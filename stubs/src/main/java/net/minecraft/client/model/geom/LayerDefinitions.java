// Stand-in for Minecraft's LayerDefinitions: not the game, only what syrevel-relics calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.monster.phantom.PhantomModel;
import net.minecraft.client.model.object.crystal.EndCrystalModel;
import net.minecraft.client.model.object.projectile.WindChargeModel;
import net.minecraft.client.model.player.PlayerModel;

/** Every layer the model set can bake: the game's own, then those registered through Fabric. */
public class LayerDefinitions {
    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        // Minecraft's createRoots builds every game model layer; this stub holds only these five,
        // so baking any other game layer throws.
        roots.put(ModelLayers.END_CRYSTAL, EndCrystalModel.createBodyLayer());
        roots.put(ModelLayers.PHANTOM, PhantomModel.createBodyLayer());
        roots.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        roots.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        roots.put(ModelLayers.WIND_CHARGE, WindChargeModel.createBodyLayer());
        ModelLayerRegistry.forEach((location, provider) -> roots.put(location, provider.createModelData()));
        return roots;
    }
}
