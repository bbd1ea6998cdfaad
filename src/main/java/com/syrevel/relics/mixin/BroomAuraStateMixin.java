/*
 * Adds per-frame broom and relic effect state to each item render state and draws that state when
 * the item is submitted. The Access setters store snapshots for flames, smoke, lantern and aura, a
 * glint flag and a light floor. BroomFlexModelMixin fills them in after it resolves a model. The
 * clear hook resets everything first, so a reused state starts empty. Submit raises its light
 * argument to the floor at HEAD, and at RETURN draws each stored effect inside a layer's own item
 * transform, each wrapped in its own push and pop.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.BroomAura;
import com.syrevel.relics.client.BroomHeavyGrip;
import com.syrevel.relics.client.BroomLantern;
import com.syrevel.relics.client.BroomLightField;
import com.syrevel.relics.client.BroomSurfaceGlint;
import com.syrevel.relics.client.HakkeroSmoke;
import com.syrevel.relics.client.HisouBladeFlames;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.cuboid.ItemTransform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores per-frame effect snapshots on the item render state and draws them
 * after the item itself has been submitted.
 */
@Mixin(ItemStackRenderState.class)
public abstract class BroomAuraStateMixin
        implements BroomAura.Access, BroomLantern.Access,
        BroomSurfaceGlint.Access, HakkeroSmoke.Access,
        HisouBladeFlames.Access, BroomHeavyGrip.Access {

    /**
     * Only the first activeLayerCount entries are read or written here; slots past that count are
     * never touched.
     */
    @Shadow
    private ItemStackRenderState.LayerRenderState[] layers;

    @Shadow
    private int activeLayerCount;

    /**
     * Written by broom$glint. When true, submit draws surface glint over every active layer.
     */
    @Unique
    private boolean broom$enchanted;

    @Unique
    private BroomAura.Snapshot broom$aura;

    /**
     * Minimum block light applied to submit's light argument; clear sets it back to 0.
     */
    @Unique
    private int broom$lightFloor;

    @Unique
    private BroomLantern.Snapshot broom$lantern;

    @Unique
    private HakkeroSmoke.Snapshot hakkero$held;

    @Unique
    private HisouBladeFlames.Snapshot hisou$flames;

    @Override
    public void broom$clearDisplayTransform() {
        // Sets each active layer to NO_TRANSFORM, so later transforms on those layers start from
        // none.
        for (int i = 0; i < activeLayerCount; i++) {
            layers[i].setItemTransform(ItemTransform.NO_TRANSFORM);
        }
    }

    @Override
    public void broom$glint(boolean enchanted) {
        // The flag is stored for both values, but passing false does not restore the foil types
        // that an earlier true call set to NONE.
        broom$enchanted = enchanted;
        if (enchanted) {
            // The glint is drawn from the layers' quads in submit instead
            // of vanilla's foil.
            for (int i = 0; i < activeLayerCount; i++) {
                layers[i].setFoilType(ItemStackRenderState.FoilType.NONE);
            }
        }
    }

    @Override
    public void hisou$flames(
            HisouBladeFlames.Snapshot value) {
        hisou$flames = value;
    }

    @Override
    public void hakkero$held(HakkeroSmoke.Snapshot value) {
        hakkero$held = value;
    }

    @Override
    public void broom$lantern(BroomLantern.Snapshot value) {
        broom$lantern = value;
    }

    @Override
    public void broom$aura(BroomAura.Snapshot value) {
        broom$aura = value;
    }

    @Override
    public void broom$lightFloor(int level) {
        broom$lightFloor = level;
    }

    @Inject(method = "clear", at = @At("HEAD"))
    private void broom$clear(CallbackInfo ci) {
        // Runs at HEAD of clear so a state reused for another item never draws the previous item's
        // snapshots.
        broom$aura = null;
        broom$lightFloor = 0;
        broom$lantern = null;
        broom$enchanted = false;
        hakkero$held = null;
        hisou$flames = null;
    }

    /**
     * Raises the block light used for this item to at least the stored
     * light floor.
     */
    @ModifyVariable(
        method = "submit",
        at = @At("HEAD"),
        ordinal = 0,
        argsOnly = true)
    private int broom$liftModelLight(int light) {
        // Raises block light to at least the floor, so a broom keeps a lit model in dark places.
        return BroomLightField.withMinimumBlockLight(
            light, broom$lightFloor);
    }

    @Inject(method = "submit", at = @At("RETURN"))
    private void broom$draw(PoseStack pose,
            SubmitNodeCollector collector, int light,
            int overlay, int outline, CallbackInfo ci) {
        // Layer 0 supplies the transform, so the check on activeLayerCount keeps the code from
        // reading an empty layer array.
        if (hisou$flames != null && activeLayerCount > 0) {
            // Push and pop keep the layer transform out of the vanilla pose and out of the effects
            // drawn after this one.
            pose.pushPose();
            ((BroomItemLayerAccessor) layers[0])
                .broom$transform(pose.last());
            HisouBladeFlames.submit(
                hisou$flames, pose, collector, layers[0]);
            pose.popPose();
        }

        if (hakkero$held != null && activeLayerCount > 0) {
            pose.pushPose();
            ((BroomItemLayerAccessor) layers[0])
                .broom$transform(pose.last());
            // Smoke is not drawn here. The pose under layer 0's transform is handed to
            // HakkeroSmoke.capture.
            HakkeroSmoke.capture(hakkero$held, pose);
            pose.popPose();
        }

        if (broom$enchanted) {
            // Each layer gets glint from its own quads under its own transform, so multi-layer
            // models are covered layer by layer.
            for (int i = 0; i < activeLayerCount; i++) {
                pose.pushPose();
                ((BroomItemLayerAccessor) layers[i])
                    .broom$transform(pose.last());
                BroomSurfaceGlint.submit(
                    layers[i].prepareQuadList(), pose, collector);
                pose.popPose();
            }
        }

        // Returns early when there is neither an aura nor a lantern snapshot. Otherwise one of
        // them may still be null and is passed to its submit call as is.
        if ((broom$aura == null && broom$lantern == null)
                || activeLayerCount == 0) {
            return;
        }

        pose.pushPose();
        ((BroomItemLayerAccessor) layers[0])
            .broom$transform(pose.last());
        BroomAura.submit(broom$aura, pose, collector);
        BroomLantern.submit(broom$lantern, pose, collector,
            light, overlay);
        pose.popPose();
    }
}
