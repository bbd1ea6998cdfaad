// Stand-in for Minecraft's CuboidItemModelWrapper: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.model.TextureSlots;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** A plain model item: one layer of baked quads with the model's display transforms. */
public class CuboidItemModelWrapper implements ItemModel {
    /**
     * The tints are stored but never applied in this stub, whereas the game fills per-layer tint
     * colours from them.
     */
    private final List<ItemTintSource> tints;
    private final List<BakedQuad> quads;
    private final Vector3fc[] extents;
    private final ModelRenderProperties properties;
    private final Matrix4fc transform;

    public CuboidItemModelWrapper(List<ItemTintSource> tints, List<BakedQuad> quads, ModelRenderProperties properties, Matrix4fc transform) {
        this.tints = tints;
        this.quads = quads;
        this.extents = computeExtents(quads);
        this.properties = properties;
        this.transform = transform;
    }

    /** Every distinct corner of the quads. */
    public static Vector3fc[] computeExtents(List<BakedQuad> quads) {
        Set<Vector3fc> corners = new LinkedHashSet<>();
        for (BakedQuad quad : quads) {
            for (int i = 0; i < 4; i++) corners.add(new Vector3f(quad.position(i)));
        }
        return corners.toArray(new Vector3fc[0]);
    }

    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
            ClientLevel level, ItemOwner owner, int seed) {
        output.appendModelIdentityElement(this);
        ItemStackRenderState.LayerRenderState layer = output.newLayer();
        // Every foiled stack gets STANDARD here and the state is never marked animated; the game
        // picks SPECIAL for some items and calls setAnimated.
        if (stack.hasFoil()) layer.setFoilType(ItemStackRenderState.FoilType.STANDARD);
        layer.setExtents(() -> extents);
        layer.setLocalTransform(transform);
        layer.prepareQuadList().addAll(quads);
        properties.applyToLayer(layer, displayContext);
    }

    public record Unbaked(Identifier model, Optional<Matrix4fc> transformation, List<ItemTintSource> tints) implements ItemModel.Unbaked {
        /**
         * Only the model id is read, so tints always end up empty here, unlike the game's codec,
         * which also reads them.
         */
        public static final MapCodec<Unbaked> CODEC = Identifier.CODEC.fieldOf("model")
                .xmap(model -> new Unbaked(model, Optional.empty(), List.of()), Unbaked::model);

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            resolver.markDependency(model);
        }

        @Override
        public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
            ModelBaker baker = context.blockModelBaker();
            ResolvedModel resolved = baker.getModel(model);
            TextureSlots slots = resolved.getTopTextureSlots();
            List<BakedQuad> quads = resolved.bakeTopGeometry(slots, baker, BlockModelRotation.IDENTITY).getAll();
            Matrix4f combined = new Matrix4f(transform);
            transformation.ifPresent(combined::mul);
            return new CuboidItemModelWrapper(tints, quads, ModelRenderProperties.fromResolvedModel(baker, resolved, slots), combined);
        }
    }
}
