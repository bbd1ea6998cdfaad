/*
 * Builds a part tree for a phantom-shaped entity and poses it each frame from a
 * PhantomRenderState. createRoot assembles the tree leaf-first, because each ModelPart gets its
 * children by name when constructed. It also stores every part's layout as its initial pose, which
 * the animation code reads as rest. The constructor can hide everything but the ribbons and eye
 * glows for an emissive draw. setupAnim adds wing flaps, tail sway and ribbon flutter to the
 * superclass pose, then applies at most one of a death, entrance, launch-dash or flight branch.
 * Helpers either add to rotations set earlier in the frame or overwrite them from rest, so call
 * order decides the result.
 */
package com.syrevel.relics.client.model;

import com.syrevel.relics.entity.CelestialPhantomEntity;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.monster.phantom.PhantomModel;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/**
 * Extends PhantomModel so it takes a PhantomRenderState and can run the superclass animation
 * first. The constructor hands the superclass the tree from createRoot, so any part the superclass
 * looks up by name must exist in that tree under that name.
 */
public final class CelestialPhantomEntityModel
        extends PhantomModel {
    /**
     * box maps every face's UV rectangle against a 64 by 64 texture, so this image's layout has to
     * fit that size and the per-face rectangles given in createRoot.
     */
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("syrevel-relics",
            "textures/entity/celestial_phantom.png");

    /**
     * Builds the ordinary model with every part drawn.
     */
    public CelestialPhantomEntityModel() {
        this(false);
    }

    /**
     * With emissiveOnly true the tree keeps all its parts and poses, so setupAnim moves it exactly
     * like the ordinary model. Only the ribbon chains and the two eye-glow parts still draw cubes.
     */
    public CelestialPhantomEntityModel(boolean emissiveOnly) {
        super(createRoot());
        if (emissiveOnly) {
            // Only the ribbons and eye glow are drawn in the emissive pass
            root().getAllParts().forEach(part -> part.skipDraw = true);
            // getChild throws when a name is absent, so these paths must match the names
            // createRoot uses.
            ModelPart body = root().getChild("body");
            for (String side : new String[]{"left", "right"}) {
                // getAllParts covers the ribbon root and every numbered segment below it, twelve
                // parts in all.
                body.getChild("tail_base").getChild(side + "_ribbon").getAllParts()
                        .forEach(part -> part.skipDraw = false);
                // The wing ribbon hangs at the end of the base, tip, middle, outer chain, which is
                // the nesting order createRoot builds.
                body.getChild(side + "_wing_base").getChild(side + "_wing_tip").getChild(side + "_wing_middle")
                        .getChild(side + "_wing_outer").getChild(side + "_wing_ribbon").getAllParts()
                        .forEach(part -> part.skipDraw = false);
                // The glow part has no children, so setting its own flag is enough; the eye slant
                // that holds it stays hidden.
                body.getChild("head").getChild(side + "_eye_slant").getChild(side + "_eye_glow").skipDraw = false;
            }
        }
    }

    /**
     * Parts are built from the leaves upward because a ModelPart takes its child map in its
     * constructor, and each part is posed by transform right after it is made. Offsets are in
     * model units relative to the parent's pivot, and rotations are in radians. The returned root
     * has no cubes and no pose of its own and holds only body. The method is static so the
     * constructor can pass its result to super.
     */
    public static ModelPart createRoot() {
        // The rear body box spans z -6.56 to 0.82 around a pivot 7.56 back. In body space it
        // therefore runs from 1.0, where the body box (z -8 to 1) ends, to 8.38, where tail_base
        // is placed.
        ModelPart rearBody = new ModelPart(List.of(box(-3.0F, -2.0F, -6.56F, 5.0F, 3.0F, 7.38F, new float[]{10.0F, 8.0F, 15.0F, 17.0F, 10.0F, 26.0F, 15.0F, 17.0F, 0.0F, 17.0F, 9.0F, 20.0F, 9.0F, 17.0F, 14.0F, 20.0F, 14.0F, 17.0F, 23.0F, 20.0F, 23.0F, 17.0F, 28.0F, 20.0F})), Map.ofEntries());
        transform(rearBody, 0.0f, 0.0f, 7.56f, -0.0f, 0.0f, -0.0f);
        // tail_middle and tail_tip are both direct children of tail_base; only tail_end sits one
        // level deeper, under tail_tip, and that is the chain the tail-sway and turn code walk.
        ModelPart tailMiddle = new ModelPart(List.of(box(-2.66667f, 0.0f, 0.0f, 4.0f, 2.3f, 5.0f, new float[]{11.0f, 20.0f, 14.0f, 26.0f, 11.0f, 25.0f, 14.0f, 19.0f, 3.0f, 26.0f, 9.0f, 28.0f, 9.0f, 26.0f, 12.0f, 28.0f, 12.0f, 26.0f, 18.0f, 28.0f, 18.0f, 26.0f, 21.0f, 28.0f})), Map.ofEntries());
        transform(tailMiddle, 0.16667f, 0.15f, 4.0f, -0.0f, 0.0f, -0.0f);
        ModelPart tailEnd = new ModelPart(List.of(box(-1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 8.4f, new float[]{10.0f, 29.0f, 11.0f, 35.0f, 11.0f, 35.0f, 12.0f, 29.0f, 4.0f, 35.0f, 10.0f, 36.0f, 10.0f, 35.0f, 11.0f, 36.0f, 11.0f, 35.0f, 17.0f, 36.0f, 17.0f, 35.0f, 18.0f, 36.0f})), Map.ofEntries());
        transform(tailEnd, 0.16667f, 0.25f, 13.8f, -0.0f, 0.0f, -0.0f);
        ModelPart tailTip = new ModelPart(List.of(box(-1.33333f, 0.0f, 0.0f, 2.0f, 1.5f, 13.8f, new float[]{11.0f, 20.0f, 14.0f, 26.0f, 11.0f, 26.0f, 14.0f, 20.0f, 3.0f, 26.0f, 9.0f, 28.0f, 9.0f, 26.0f, 12.0f, 28.0f, 12.0f, 26.0f, 18.0f, 28.0f, 18.0f, 26.0f, 21.0f, 28.0f})), Map.ofEntries(
                Map.entry("tail_end", tailEnd)
        ));
        transform(tailTip, -0.16667f, 0.8f, 9.0f, -0.0f, 0.0f, -0.0f);
        // Each tail ribbon is a chain of twelve segments, left_ribbon then left_ribbon_1 to
        // left_ribbon_11, each a child of the one before, so the ribbon helpers reach segment i as
        // name + "_" + i. A box starts at z -0.1518 and is 10.73985 deep, ending at 10.58805. The
        // next segment sits 10.43625 along z, so neighbours overlap by 0.1518 and no gap opens
        // when they bend.
        ModelPart leftRibbon11 = new ModelPart(List.of(box(-0.11745f, -0.06f, -0.1518f, 0.2349f, 0.12f, 10.73985f, new float[]{59.15f, 48.85f, 59.85f, 48.15f, 59.15f, 48.85f, 59.85f, 48.15f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f})), Map.ofEntries());
        transform(leftRibbon11, 0.0f, 0.0f, 10.43625f, 0.069362f, -0.0610455f, -0.0f);
        ModelPart leftRibbon10 = new ModelPart(List.of(box(-0.18891f, -0.06f, -0.1518f, 0.37782f, 0.12f, 10.73985f, new float[]{58.15f, 48.85f, 58.85f, 48.15f, 58.15f, 48.85f, 58.85f, 48.15f, 58.15f, 48.15f, 58.85f, 48.85f, 58.15f, 48.15f, 58.85f, 48.85f, 58.15f, 48.15f, 58.85f, 48.85f, 58.15f, 48.15f, 58.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_ribbon_11", leftRibbon11)
        ));
        transform(leftRibbon10, 0.0f, 0.0f, 10.43625f, 0.0598293f, -0.0294667f, -0.0f);
        ModelPart leftRibbon9 = new ModelPart(List.of(box(-0.25852f, -0.06f, -0.1518f, 0.51704f, 0.12f, 10.73985f, new float[]{57.15f, 48.85f, 57.85f, 48.15f, 57.15f, 48.85f, 57.85f, 48.15f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_ribbon_10", leftRibbon10)
        ));
        transform(leftRibbon9, 0.0f, 0.0f, 10.43625f, 0.0313013f, 0.0114677f, -0.0f);
        ModelPart leftRibbon8 = new ModelPart(List.of(box(-0.32459f, -0.06f, -0.1518f, 0.64918f, 0.12f, 10.73985f, new float[]{56.15f, 48.85f, 56.85f, 48.15f, 56.15f, 48.85f, 56.85f, 48.15f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_ribbon_9", leftRibbon9)
        ));
        transform(leftRibbon8, 0.0f, 0.0f, 10.43625f, -0.0071648f, 0.048761f, -0.0f);
        ModelPart leftRibbon7 = new ModelPart(List.of(box(-0.38569f, -0.06f, -0.1518f, 0.77138f, 0.12f, 10.73985f, new float[]{55.15f, 48.85f, 55.85f, 48.15f, 55.15f, 48.85f, 55.85f, 48.15f, 55.15f, 48.15f, 55.85f, 48.85f, 55.15f, 48.15f, 55.85f, 48.85f, 55.15f, 48.15f, 55.85f, 48.85f, 55.15f, 48.15f, 55.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_ribbon_8", leftRibbon8)
        ));
        transform(leftRibbon7, 0.0f, 0.0f, 10.43625f, -0.043356f, 0.0705733f, -0.0f);
        ModelPart leftRibbon6 = new ModelPart(List.of(box(-0.44083f, -0.06f, -0.1518f, 0.88166f, 0.12f, 10.73985f, new float[]{54.15f, 48.85f, 54.85f, 48.15f, 54.15f, 48.85f, 54.85f, 48.15f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_ribbon_7", leftRibbon7)
        ));
        transform(leftRibbon6, 0.0f, 0.0f, 10.43625f, -0.065782f, 0.0699788f, -0.0f);
        ModelPart leftRibbon5 = new ModelPart(List.of(box(-0.48947f, -0.06f, -0.1518f, 0.97894f, 0.12f, 10.73985f, new float[]{53.15f, 48.85f, 53.85f, 48.15f, 53.15f, 48.85f, 53.85f, 48.15f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_ribbon_6", leftRibbon6)
        ));
        transform(leftRibbon5, 0.0f, 0.0f, 10.43625f, -0.0673227f, 0.0471667f, -0.0f);
        ModelPart leftRibbon4 = new ModelPart(List.of(box(-0.53162f, -0.06f, -0.1518f, 1.06324f, 0.12f, 10.73985f, new float[]{52.15f, 48.85f, 52.85f, 48.15f, 52.15f, 48.85f, 52.85f, 48.15f, 52.15f, 48.15f, 52.85f, 48.85f, 52.15f, 48.15f, 52.85f, 48.85f, 52.15f, 48.15f, 52.85f, 48.85f, 52.15f, 48.15f, 52.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_ribbon_5", leftRibbon5)
        ));
        transform(leftRibbon4, 0.0f, 0.0f, 10.43625f, -0.0474888f, 0.0093794f, -0.0f);
        ModelPart leftRibbon3 = new ModelPart(List.of(box(-0.56779f, -0.06f, -0.1518f, 1.13558f, 0.12f, 10.73985f, new float[]{51.15f, 48.85f, 51.85f, 48.15f, 51.15f, 48.85f, 51.85f, 48.15f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_ribbon_4", leftRibbon4)
        ));
        transform(leftRibbon3, 0.0f, 0.0f, 10.43625f, -0.0125777f, -0.0313857f, -0.0f);
        ModelPart leftRibbon2 = new ModelPart(List.of(box(-0.59901f, -0.06f, -0.1518f, 1.19802f, 0.12f, 10.73985f, new float[]{50.15f, 48.85f, 50.85f, 48.15f, 50.15f, 48.85f, 50.85f, 48.15f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_ribbon_3", leftRibbon3)
        ));
        transform(leftRibbon2, 0.0f, 0.0f, 10.43625f, 0.0263267f, -0.0621861f, -0.0f);
        ModelPart leftRibbon1 = new ModelPart(List.of(box(-0.62668f, -0.06f, -0.1518f, 1.25336f, 0.12f, 10.73985f, new float[]{49.15f, 48.85f, 49.85f, 48.15f, 49.15f, 48.85f, 49.85f, 48.15f, 49.15f, 48.15f, 49.85f, 48.85f, 49.15f, 48.15f, 49.85f, 48.85f, 49.15f, 48.15f, 49.85f, 48.85f, 49.15f, 48.15f, 49.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_ribbon_2", leftRibbon2)
        ));
        transform(leftRibbon1, 0.0f, 0.0f, 10.43625f, 0.0568728f, -0.0732429f, -0.0f);
        // The root segment is the widest, 1.305 across, and each segment toward the free end is
        // narrower, down to 0.2349 for segment 11. Every box is centred on x, so the chain bends
        // about its middle.
        ModelPart leftRibbon = new ModelPart(List.of(box(-0.6525f, -0.06f, -0.1518f, 1.305f, 0.12f, 10.73985f, new float[]{48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_ribbon_1", leftRibbon1)
        ));
        // The left chain's root sits at x -1.6 on tail_base and the right one's at 0.6. The small
        // pitch and yaw here and on each segment give the ribbon its resting curve.
        transform(leftRibbon, -1.6f, 0.675f, 6.0f, 0.0393371f, -0.1215824f, -0.0f);
        // The right chain repeats the left chain's boxes and offsets with every yaw negated, so
        // the two ribbons rest as mirror images.
        ModelPart rightRibbon11 = new ModelPart(List.of(box(-0.11745f, -0.06f, -0.1518f, 0.2349f, 0.12f, 10.73985f, new float[]{59.15f, 48.85f, 59.85f, 48.15f, 59.15f, 48.85f, 59.85f, 48.15f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f})), Map.ofEntries());
        transform(rightRibbon11, 0.0f, 0.0f, 10.43625f, 0.069362f, 0.0610455f, 0.0f);
        ModelPart rightRibbon10 = new ModelPart(List.of(box(-0.18891f, -0.06f, -0.1518f, 0.37782f, 0.12f, 10.73985f, new float[]{58.15f, 48.85f, 58.85f, 48.15f, 58.15f, 48.85f, 58.85f, 48.15f, 58.15f, 48.15f, 58.85f, 48.85f, 58.15f, 48.15f, 58.85f, 48.85f, 58.15f, 48.15f, 58.85f, 48.85f, 58.15f, 48.15f, 58.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_ribbon_11", rightRibbon11)
        ));
        transform(rightRibbon10, 0.0f, 0.0f, 10.43625f, 0.0598293f, 0.0294667f, 0.0f);
        ModelPart rightRibbon9 = new ModelPart(List.of(box(-0.25852f, -0.06f, -0.1518f, 0.51704f, 0.12f, 10.73985f, new float[]{57.15f, 48.85f, 57.85f, 48.15f, 57.15f, 48.85f, 57.85f, 48.15f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_ribbon_10", rightRibbon10)
        ));
        transform(rightRibbon9, 0.0f, 0.0f, 10.43625f, 0.0313013f, -0.0114677f, 0.0f);
        ModelPart rightRibbon8 = new ModelPart(List.of(box(-0.32459f, -0.06f, -0.1518f, 0.64918f, 0.12f, 10.73985f, new float[]{56.15f, 48.85f, 56.85f, 48.15f, 56.15f, 48.85f, 56.85f, 48.15f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_ribbon_9", rightRibbon9)
        ));
        transform(rightRibbon8, 0.0f, 0.0f, 10.43625f, -0.0071648f, -0.048761f, 0.0f);
        ModelPart rightRibbon7 = new ModelPart(List.of(box(-0.38569f, -0.06f, -0.1518f, 0.77138f, 0.12f, 10.73985f, new float[]{55.15f, 48.85f, 55.85f, 48.15f, 55.15f, 48.85f, 55.85f, 48.15f, 55.15f, 48.15f, 55.85f, 48.85f, 55.15f, 48.15f, 55.85f, 48.85f, 55.15f, 48.15f, 55.85f, 48.85f, 55.15f, 48.15f, 55.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_ribbon_8", rightRibbon8)
        ));
        transform(rightRibbon7, 0.0f, 0.0f, 10.43625f, -0.043356f, -0.0705733f, 0.0f);
        ModelPart rightRibbon6 = new ModelPart(List.of(box(-0.44083f, -0.06f, -0.1518f, 0.88166f, 0.12f, 10.73985f, new float[]{54.15f, 48.85f, 54.85f, 48.15f, 54.15f, 48.85f, 54.85f, 48.15f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_ribbon_7", rightRibbon7)
        ));
        transform(rightRibbon6, 0.0f, 0.0f, 10.43625f, -0.065782f, -0.0699788f, 0.0f);
        ModelPart rightRibbon5 = new ModelPart(List.of(box(-0.48947f, -0.06f, -0.1518f, 0.97894f, 0.12f, 10.73985f, new float[]{53.15f, 48.85f, 53.85f, 48.15f, 53.15f, 48.85f, 53.85f, 48.15f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_ribbon_6", rightRibbon6)
        ));
        transform(rightRibbon5, 0.0f, 0.0f, 10.43625f, -0.0673227f, -0.0471667f, 0.0f);
        ModelPart rightRibbon4 = new ModelPart(List.of(box(-0.53162f, -0.06f, -0.1518f, 1.06324f, 0.12f, 10.73985f, new float[]{52.15f, 48.85f, 52.85f, 48.15f, 52.15f, 48.85f, 52.85f, 48.15f, 52.15f, 48.15f, 52.85f, 48.85f, 52.15f, 48.15f, 52.85f, 48.85f, 52.15f, 48.15f, 52.85f, 48.85f, 52.15f, 48.15f, 52.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_ribbon_5", rightRibbon5)
        ));
        transform(rightRibbon4, 0.0f, 0.0f, 10.43625f, -0.0474888f, -0.0093794f, 0.0f);
        ModelPart rightRibbon3 = new ModelPart(List.of(box(-0.56779f, -0.06f, -0.1518f, 1.13558f, 0.12f, 10.73985f, new float[]{51.15f, 48.85f, 51.85f, 48.15f, 51.15f, 48.85f, 51.85f, 48.15f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_ribbon_4", rightRibbon4)
        ));
        transform(rightRibbon3, 0.0f, 0.0f, 10.43625f, -0.0125777f, 0.0313857f, 0.0f);
        ModelPart rightRibbon2 = new ModelPart(List.of(box(-0.59901f, -0.06f, -0.1518f, 1.19802f, 0.12f, 10.73985f, new float[]{50.15f, 48.85f, 50.85f, 48.15f, 50.15f, 48.85f, 50.85f, 48.15f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_ribbon_3", rightRibbon3)
        ));
        transform(rightRibbon2, 0.0f, 0.0f, 10.43625f, 0.0263267f, 0.0621861f, 0.0f);
        ModelPart rightRibbon1 = new ModelPart(List.of(box(-0.62668f, -0.06f, -0.1518f, 1.25336f, 0.12f, 10.73985f, new float[]{49.15f, 48.85f, 49.85f, 48.15f, 49.15f, 48.85f, 49.85f, 48.15f, 49.15f, 48.15f, 49.85f, 48.85f, 49.15f, 48.15f, 49.85f, 48.85f, 49.15f, 48.15f, 49.85f, 48.85f, 49.15f, 48.15f, 49.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_ribbon_2", rightRibbon2)
        ));
        transform(rightRibbon1, 0.0f, 0.0f, 10.43625f, 0.0568728f, 0.0732429f, 0.0f);
        ModelPart rightRibbon = new ModelPart(List.of(box(-0.6525f, -0.06f, -0.1518f, 1.305f, 0.12f, 10.73985f, new float[]{48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_ribbon_1", rightRibbon1)
        ));
        transform(rightRibbon, 0.6f, 0.675f, 6.0f, 0.0393371f, 0.1215824f, 0.0f);
        // tail_base carries the tail segments and both ribbon chains, so every pose applied to it
        // also moves the ribbons.
        ModelPart tailBase = new ModelPart(List.of(box(-3.0f, 0.0f, 0.0f, 5.0f, 2.6f, 4.0f, new float[]{11.0f, 20.0f, 14.0f, 26.0f, 11.0f, 25.0f, 14.0f, 19.0f, 3.0f, 26.0f, 9.0f, 28.0f, 9.0f, 26.0f, 12.0f, 28.0f, 12.0f, 26.0f, 18.0f, 28.0f, 18.0f, 26.0f, 21.0f, 28.0f})), Map.ofEntries(
                Map.entry("tail_middle", tailMiddle),
                Map.entry("tail_tip", tailTip),
                Map.entry("left_ribbon", leftRibbon),
                Map.entry("right_ribbon", rightRibbon)
        ));
        transform(tailBase, 0.0f, -2.0f, 8.38f, -0.0f, 0.0f, -0.0f);
        // Each wing ribbon is an eight-segment chain, the root plus _1 to _7, built like the tail
        // ribbons. Boxes run from z -0.1296 to 6.6096 and each child sits 6.48 along, so
        // neighbours overlap by 0.1296.
        ModelPart leftWingRibbon7 = new ModelPart(List.of(box(-0.1279f, -0.05f, -0.1296f, 0.25579f, 0.1f, 6.7392f, new float[]{59.15f, 48.85f, 59.85f, 48.15f, 59.15f, 48.85f, 59.85f, 48.15f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f})), Map.ofEntries());
        transform(leftWingRibbon7, 0.0f, 0.0f, 6.48f, 0.0864138f, 0.125093f, -0.0f);
        ModelPart leftWingRibbon6 = new ModelPart(List.of(box(-0.20099f, -0.05f, -0.1296f, 0.40197f, 0.1f, 6.7392f, new float[]{57.15f, 48.85f, 57.85f, 48.15f, 57.15f, 48.85f, 57.85f, 48.15f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_wing_ribbon_7", leftWingRibbon7)
        ));
        transform(leftWingRibbon6, 0.0f, 0.0f, 6.48f, 0.0213425f, 0.0308955f, -0.0f);
        ModelPart leftWingRibbon5 = new ModelPart(List.of(box(-0.27407f, -0.05f, -0.1296f, 0.54813f, 0.1f, 6.7392f, new float[]{56.15f, 48.85f, 56.85f, 48.15f, 56.15f, 48.85f, 56.85f, 48.15f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_wing_ribbon_6", leftWingRibbon6)
        ));
        transform(leftWingRibbon5, 0.0f, 0.0f, 6.48f, -0.0598001f, -0.0865671f, -0.0f);
        ModelPart leftWingRibbon4 = new ModelPart(List.of(box(-0.34716f, -0.05f, -0.1296f, 0.69431f, 0.1f, 6.7392f, new float[]{54.15f, 48.85f, 54.85f, 48.15f, 54.15f, 48.85f, 54.85f, 48.15f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_wing_ribbon_5", leftWingRibbon5)
        ));
        transform(leftWingRibbon4, 0.0f, 0.0f, 6.48f, -0.095912f, -0.1388429f, -0.0f);
        ModelPart leftWingRibbon3 = new ModelPart(List.of(box(-0.42024f, -0.05f, -0.1296f, 0.84047f, 0.1f, 6.7392f, new float[]{53.15f, 48.85f, 53.85f, 48.15f, 53.15f, 48.85f, 53.85f, 48.15f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_wing_ribbon_4", leftWingRibbon4)
        ));
        transform(leftWingRibbon3, 0.0f, 0.0f, 6.48f, -0.0598001f, -0.0865671f, -0.0f);
        ModelPart leftWingRibbon2 = new ModelPart(List.of(box(-0.49333f, -0.05f, -0.1296f, 0.98665f, 0.1f, 6.7392f, new float[]{51.15f, 48.85f, 51.85f, 48.15f, 51.15f, 48.85f, 51.85f, 48.15f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_wing_ribbon_3", leftWingRibbon3)
        ));
        transform(leftWingRibbon2, 0.0f, 0.0f, 6.48f, 0.0213425f, 0.0308955f, -0.0f);
        ModelPart leftWingRibbon1 = new ModelPart(List.of(box(-0.56641f, -0.05f, -0.1296f, 1.13281f, 0.1f, 6.7392f, new float[]{50.15f, 48.85f, 50.85f, 48.15f, 50.15f, 48.85f, 50.85f, 48.15f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_wing_ribbon_2", leftWingRibbon2)
        ));
        transform(leftWingRibbon1, 0.0f, 0.0f, 6.48f, 0.0864138f, 0.125093f, -0.0f);
        ModelPart leftWingRibbonRoot = new ModelPart(List.of(box(-0.6395f, -0.05f, -0.1296f, 1.27899f, 0.1f, 6.7392f, new float[]{48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_wing_ribbon_1", leftWingRibbon1)
        ));
        // The ribbon root hangs off the outer wing segment at z 13.8, inside that segment's
        // 16.38-deep box and near its far x end.
        transform(leftWingRibbonRoot, 7.21591f, 0.35f, 13.8f, -0.0f, 0.1f, -0.0f);
        // Each wing is a four-level chain, base, tip, middle, outer, nested in that order. The
        // animation helpers walk it with the array {base, tip, middle, outer}, so renaming or
        // reordering here must be matched there.
        ModelPart leftWingOuter = new ModelPart(List.of(box(-0.75f, 0.0f, 0.0f, 8.76253f, 1.0f, 16.38f, new float[]{33.66667f, 24.0f, 38.0f, 33.0f, 38.0f, 33.0f, 42.33333f, 24.0f, 0.2f, 0.2f, 0.8f, 0.8f, 33.66667f, 33.0f, 38.0f, 34.0f, 38.0f, 33.0f, 47.0f, 34.0f, 47.0f, 33.0f, 51.33333f, 34.0f})), Map.ofEntries(
                Map.entry("left_wing_ribbon", leftWingRibbonRoot)
        ));
        // Middle and outer segments sit about 8.01 units along x from their parent. Their rest
        // roll is zero, which lets setupAnim assign their roll outright.
        transform(leftWingOuter, 8.01254f, 0.0f, 0.0f, -0.0f, 0.0f, -0.0f);
        ModelPart leftWingMiddle = new ModelPart(List.of(box(-0.75f, 0.0f, 0.0f, 8.76254f, 1.0f, 16.38f, new float[]{29.33333f, 24.0f, 33.66667f, 33.0f, 42.33333f, 33.0f, 46.66667f, 24.0f, 0.2f, 0.2f, 0.8f, 0.8f, 29.33333f, 33.0f, 33.66667f, 34.0f, 0.2f, 0.2f, 0.8f, 0.8f, 51.33333f, 33.0f, 55.66667f, 34.0f})), Map.ofEntries(
                Map.entry("left_wing_outer", leftWingOuter)
        ));
        transform(leftWingMiddle, 8.01253f, 0.0f, 0.0f, -0.0f, 0.0f, -0.0f);
        ModelPart leftWingTip = new ModelPart(List.of(box(-0.75f, 0.0f, 0.0f, 8.76253f, 1.0f, 16.38f, new float[]{25.0f, 24.0f, 29.33333f, 33.0f, 46.66667f, 33.0f, 51.0f, 24.0f, 16.0f, 33.0f, 25.0f, 34.0f, 25.0f, 33.0f, 29.33333f, 34.0f, 0.2f, 0.2f, 0.8f, 0.8f, 55.66667f, 33.0f, 60.0f, 34.0f})), Map.ofEntries(
                Map.entry("left_wing_middle", leftWingMiddle)
        ));
        // The tip starts at x 9.6472, the base box's full width, so it hinges at the base's outer
        // edge. Base and tip each carry a 0.1 rad rest roll that the flap code adds to.
        transform(leftWingTip, 9.6472f, 0.0f, 0.0f, -0.0f, 0.0f, 0.1f);
        ModelPart leftWingBase = new ModelPart(List.of(box(0.0f, 0.0f, 0.0f, 9.6472f, 2.0f, 16.38f, new float[]{32.0f, 12.0f, 38.0f, 21.0f, 38.0f, 21.0f, 44.0f, 12.0f, 23.0f, 21.0f, 32.0f, 23.0f, 32.0f, 21.0f, 38.0f, 23.0f, 38.0f, 21.0f, 47.0f, 23.0f, 47.0f, 21.0f, 53.0f, 23.0f})), Map.ofEntries(
                Map.entry("left_wing_tip", leftWingTip)
        ));
        transform(leftWingBase, 2.0f, -2.0f, -8.0f, -0.0f, 0.0f, 0.1f);
        // The right wing mirrors the left: its boxes extend toward negative x from each hinge, its
        // x offsets are negated, and its yaw and roll are negated.
        ModelPart rightWingRibbon7 = new ModelPart(List.of(box(-0.12789f, -0.05f, -0.1296f, 0.25579f, 0.1f, 6.7392f, new float[]{59.15f, 48.85f, 59.85f, 48.15f, 59.15f, 48.85f, 59.85f, 48.15f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f, 59.15f, 48.15f, 59.85f, 48.85f})), Map.ofEntries());
        transform(rightWingRibbon7, 0.0f, 0.0f, 6.48f, 0.0864138f, -0.125093f, 0.0f);
        ModelPart rightWingRibbon6 = new ModelPart(List.of(box(-0.20098f, -0.05f, -0.1296f, 0.40197f, 0.1f, 6.7392f, new float[]{57.15f, 48.85f, 57.85f, 48.15f, 57.15f, 48.85f, 57.85f, 48.15f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f, 57.15f, 48.15f, 57.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_wing_ribbon_7", rightWingRibbon7)
        ));
        transform(rightWingRibbon6, 0.0f, 0.0f, 6.48f, 0.0213425f, -0.0308955f, 0.0f);
        ModelPart rightWingRibbon5 = new ModelPart(List.of(box(-0.27406f, -0.05f, -0.1296f, 0.54813f, 0.1f, 6.7392f, new float[]{56.15f, 48.85f, 56.85f, 48.15f, 56.15f, 48.85f, 56.85f, 48.15f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f, 56.15f, 48.15f, 56.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_wing_ribbon_6", rightWingRibbon6)
        ));
        transform(rightWingRibbon5, 0.0f, 0.0f, 6.48f, -0.0598001f, 0.0865671f, 0.0f);
        ModelPart rightWingRibbon4 = new ModelPart(List.of(box(-0.34715f, -0.05f, -0.1296f, 0.69431f, 0.1f, 6.7392f, new float[]{54.15f, 48.85f, 54.85f, 48.15f, 54.15f, 48.85f, 54.85f, 48.15f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f, 54.15f, 48.15f, 54.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_wing_ribbon_5", rightWingRibbon5)
        ));
        transform(rightWingRibbon4, 0.0f, 0.0f, 6.48f, -0.095912f, 0.1388429f, 0.0f);
        ModelPart rightWingRibbon3 = new ModelPart(List.of(box(-0.42023f, -0.05f, -0.1296f, 0.84047f, 0.1f, 6.7392f, new float[]{53.15f, 48.85f, 53.85f, 48.15f, 53.15f, 48.85f, 53.85f, 48.15f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f, 53.15f, 48.15f, 53.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_wing_ribbon_4", rightWingRibbon4)
        ));
        transform(rightWingRibbon3, 0.0f, 0.0f, 6.48f, -0.0598001f, 0.0865671f, 0.0f);
        ModelPart rightWingRibbon2 = new ModelPart(List.of(box(-0.49332f, -0.05f, -0.1296f, 0.98665f, 0.1f, 6.7392f, new float[]{51.15f, 48.85f, 51.85f, 48.15f, 51.15f, 48.85f, 51.85f, 48.15f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f, 51.15f, 48.15f, 51.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_wing_ribbon_3", rightWingRibbon3)
        ));
        transform(rightWingRibbon2, 0.0f, 0.0f, 6.48f, 0.0213425f, -0.0308955f, 0.0f);
        ModelPart rightWingRibbon1 = new ModelPart(List.of(box(-0.5664f, -0.05f, -0.1296f, 1.13281f, 0.1f, 6.7392f, new float[]{50.15f, 48.85f, 50.85f, 48.15f, 50.15f, 48.85f, 50.85f, 48.15f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f, 50.15f, 48.15f, 50.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_wing_ribbon_2", rightWingRibbon2)
        ));
        transform(rightWingRibbon1, 0.0f, 0.0f, 6.48f, 0.0864138f, -0.125093f, 0.0f);
        ModelPart rightWingRibbonRoot = new ModelPart(List.of(box(-0.63949f, -0.05f, -0.1296f, 1.27899f, 0.1f, 6.7392f, new float[]{48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f, 48.15f, 48.15f, 48.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_wing_ribbon_1", rightWingRibbon1)
        ));
        transform(rightWingRibbonRoot, -7.21591f, 0.35f, 13.8f, -0.0f, -0.1f, 0.0f);
        ModelPart rightWingOuter = new ModelPart(List.of(box(-8.01253f, 0.0f, 0.0f, 8.76253f, 1.0f, 16.38f, new float[]{38.0f, 24.0f, 33.66667f, 33.0f, 42.33333f, 33.0f, 38.0f, 24.0f, 47.0f, 33.0f, 38.0f, 34.0f, 38.0f, 33.0f, 33.66667f, 34.0f, 0.2f, 0.2f, 0.8f, 0.8f, 51.33333f, 33.0f, 47.0f, 34.0f})), Map.ofEntries(
                Map.entry("right_wing_ribbon", rightWingRibbonRoot)
        ));
        transform(rightWingOuter, -8.01254f, 0.0f, 0.0f, -0.0f, 0.0f, -0.0f);
        ModelPart rightWingMiddle = new ModelPart(List.of(box(-8.01254f, 0.0f, 0.0f, 8.76254f, 1.0f, 16.38f, new float[]{33.66667f, 24.0f, 29.33333f, 33.0f, 46.66667f, 33.0f, 42.33333f, 24.0f, 0.2f, 0.2f, 0.8f, 0.8f, 33.66667f, 33.0f, 29.33333f, 34.0f, 0.2f, 0.2f, 0.8f, 0.8f, 55.66667f, 33.0f, 51.33333f, 34.0f})), Map.ofEntries(
                Map.entry("right_wing_outer", rightWingOuter)
        ));
        transform(rightWingMiddle, -8.01253f, 0.0f, 0.0f, -0.0f, 0.0f, -0.0f);
        ModelPart rightWingTip = new ModelPart(List.of(box(-8.01253f, 0.0f, 0.0f, 8.76253f, 1.0f, 16.38f, new float[]{29.33333f, 24.0f, 25.0f, 33.0f, 51.0f, 33.0f, 46.66667f, 24.0f, 0.2f, 0.2f, 0.8f, 0.8f, 29.33333f, 33.0f, 25.0f, 34.0f, 25.0f, 33.0f, 16.0f, 34.0f, 60.0f, 33.0f, 55.66667f, 34.0f})), Map.ofEntries(
                Map.entry("right_wing_middle", rightWingMiddle)
        ));
        transform(rightWingTip, -9.6472f, 0.0f, 0.0f, -0.0f, 0.0f, -0.1f);
        ModelPart rightWingBase = new ModelPart(List.of(box(-9.6472f, 0.0f, 0.0f, 9.6472f, 2.0f, 16.38f, new float[]{38.0f, 12.0f, 32.0f, 21.0f, 44.0f, 21.0f, 38.0f, 12.0f, 47.0f, 21.0f, 38.0f, 23.0f, 38.0f, 21.0f, 32.0f, 23.0f, 32.0f, 21.0f, 23.0f, 23.0f, 53.0f, 21.0f, 47.0f, 23.0f})), Map.ofEntries(
                Map.entry("right_wing_tip", rightWingTip)
        ));
        transform(rightWingBase, -3.0f, -2.0f, -8.0f, -0.0f, 0.0f, -0.1f);
        // The jaw has no children and is the part setMouthOpen and applyMeteorSwarm pitch about
        // its own pivot.
        ModelPart jaw = new ModelPart(List.of(box(-3.335f, -0.7385f, -5.09513f, 6.695f, 0.735f, 5.175f, new float[]{9.0f, 4.0f, 12.0f, 1.0f, 9.0f, 4.0f, 12.0f, 1.0f, 9.0f, 1.0f, 12.0f, 4.0f, 16.0f, 1.0f, 19.0f, 4.0f, 9.0f, 1.0f, 12.0f, 4.0f, 9.0f, 1.0f, 12.0f, 4.0f}), box(-2.315f, -0.796f, -4.87513f, 4.63f, 0.046f, 4.61f, new float[]{63.15f, 63.85f, 63.85f, 63.15f, 63.15f, 63.85f, 63.85f, 63.15f, 63.15f, 63.15f, 63.85f, 63.85f, 63.15f, 63.15f, 63.85f, 63.85f, 63.15f, 63.15f, 63.85f, 63.85f, 63.15f, 63.15f, 63.85f, 63.85f})), Map.ofEntries());
        transform(jaw, -0.575f, 0.0f, -1.15f, -0.0f, 0.0f, -0.0f);
        // The glow part sits just inside its eye slant. The emissive pass draws it, and applyStun
        // shrinks its yScale as the eyes dim.
        ModelPart leftEyeGlowInner = new ModelPart(List.of(box(-1.095f, -0.465f, -0.075f, 1.04f, 0.93f, 0.15f, new float[]{53.1f, 46.9f, 53.9f, 46.1f, 53.1f, 46.9f, 53.9f, 46.1f, 53.1f, 46.1f, 53.9f, 46.9f, 53.1f, 46.1f, 53.9f, 46.9f, 53.1f, 46.1f, 53.9f, 46.9f, 53.1f, 46.1f, 53.9f, 46.9f}), box(-0.095f, -0.465f, -0.075f, 1.19f, 0.93f, 0.15f, new float[]{48.1f, 46.9f, 48.9f, 46.1f, 48.1f, 46.9f, 48.9f, 46.1f, 48.1f, 46.1f, 48.9f, 46.9f, 48.1f, 46.1f, 48.9f, 46.9f, 48.1f, 46.1f, 48.9f, 46.9f, 48.1f, 46.1f, 48.9f, 46.9f})), Map.ofEntries());
        transform(leftEyeGlowInner, 0.065f, -0.15503f, 0.244f, -0.0f, 0.0f, -0.0f);
        ModelPart leftEyeSlant = new ModelPart(List.of(box(-1.03f, -0.62003f, 0.181f, 1.04f, 0.93f, 0.15f, new float[]{62.15f, 48.85f, 62.85f, 48.15f, 62.15f, 48.85f, 62.85f, 48.15f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f}), box(-0.03f, -0.62003f, 0.181f, 1.19f, 0.93f, 0.15f, new float[]{62.15f, 48.85f, 62.85f, 48.15f, 62.15f, 48.85f, 62.85f, 48.15f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f})), Map.ofEntries(
                Map.entry("left_eye_glow", leftEyeGlowInner)
        ));
        transform(leftEyeSlant, -2.8f, -1.58f, -6.52f, -0.0f, 0.0f, -0.0f);
        ModelPart rightEyeGlowInner = new ModelPart(List.of(box(-1.095f, -0.465f, -0.075f, 1.19f, 0.93f, 0.15f, new float[]{48.1f, 46.9f, 48.9f, 46.1f, 48.1f, 46.9f, 48.9f, 46.1f, 48.1f, 46.1f, 48.9f, 46.9f, 48.1f, 46.1f, 48.9f, 46.9f, 48.1f, 46.1f, 48.9f, 46.9f, 48.1f, 46.1f, 48.9f, 46.9f}), box(0.055f, -0.465f, -0.075f, 1.04f, 0.93f, 0.15f, new float[]{53.1f, 46.9f, 53.9f, 46.1f, 53.1f, 46.9f, 53.9f, 46.1f, 53.1f, 46.1f, 53.9f, 46.9f, 53.1f, 46.1f, 53.9f, 46.9f, 53.1f, 46.1f, 53.9f, 46.9f, 53.1f, 46.1f, 53.9f, 46.9f})), Map.ofEntries());
        transform(rightEyeGlowInner, -0.06517f, -0.15503f, 0.244f, -0.0f, 0.0f, -0.0f);
        ModelPart rightEyeSlant = new ModelPart(List.of(box(-1.16017f, -0.62003f, 0.181f, 1.19f, 0.93f, 0.15f, new float[]{62.15f, 48.85f, 62.85f, 48.15f, 62.15f, 48.85f, 62.85f, 48.15f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f}), box(-0.01017f, -0.62003f, 0.181f, 1.04f, 0.93f, 0.15f, new float[]{62.15f, 48.85f, 62.85f, 48.15f, 62.15f, 48.85f, 62.85f, 48.15f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f, 62.15f, 48.15f, 62.85f, 48.85f})), Map.ofEntries(
                Map.entry("right_eye_glow", rightEyeGlowInner)
        ));
        transform(rightEyeSlant, 1.65f, -1.58f, -6.52f, -0.0f, 0.0f, -0.0087266f);
        // An empty part with only a pose: it draws nothing and lets getMouthEmitter supply a
        // position inside the head's transform.
        ModelPart mouthEmitter = new ModelPart(List.of(), Map.ofEntries());
        transform(mouthEmitter, -0.575f, 0.0f, -6.7f, -0.0f, 0.0f, -0.0f);
        ModelPart head = new ModelPart(List.of(box(-3.925f, -2.895f, -6.325f, 6.7f, 2.045f, 6.325f, new float[]{13.15f, 5.85f, 16.85f, 1.15f, 42.15f, 33.85f, 42.85f, 33.15f, 9.0f, 1.0f, 12.0f, 4.0f, 9.0f, 1.0f, 12.0f, 4.0f, 9.0f, 1.0f, 12.0f, 4.0f, 9.0f, 1.0f, 12.0f, 4.0f}), box(-2.913f, -0.911f, -6.01513f, 0.2f, 0.6325f, 0.46f, new float[]{42.15f, 33.85f, 42.85f, 33.15f, 42.15f, 33.85f, 42.85f, 33.15f, 42.15f, 33.15f, 42.85f, 33.85f, 42.15f, 33.15f, 42.85f, 33.85f, 42.15f, 33.15f, 42.85f, 33.85f, 42.15f, 33.15f, 42.85f, 33.85f}), box(1.572f, -0.911f, -6.01513f, 0.2f, 0.6325f, 0.46f, new float[]{42.15f, 33.85f, 42.85f, 33.15f, 42.15f, 33.85f, 42.85f, 33.15f, 42.15f, 33.15f, 42.85f, 33.85f, 42.15f, 33.15f, 42.85f, 33.85f, 42.15f, 33.15f, 42.85f, 33.85f, 42.15f, 33.15f, 42.85f, 33.85f})), Map.ofEntries(
                Map.entry("jaw", jaw),
                Map.entry("left_eye_slant", leftEyeSlant),
                Map.entry("right_eye_slant", rightEyeSlant),
                Map.entry("mouth_emitter", mouthEmitter)
        ));
        // The head has a 0.2 rad rest pitch and, as a child of body, also takes the body's -0.1
        // rad rest pitch.
        transform(head, 0.0f, 1.0f, -7.0f, 0.2000001f, 0.0f, -0.0f);
        // Another cube-less part, reached through getCarryAnchor, placed 7 units along +y from the
        // body pivot.
        ModelPart carryAnchor = new ModelPart(List.of(), Map.ofEntries());
        transform(carryAnchor, -0.575f, 7.0f, -2.0f, -0.0f, 0.0f, -0.0f);
        ModelPart body = new ModelPart(List.of(box(-3.0f, -2.0f, -8.0f, 5.0f, 3.0f, 9.0f, new float[]{10.0f, 8.0f, 15.0f, 17.0f, 10.0f, 19.25f, 15.0f, 10.25f, 0.0f, 17.0f, 9.0f, 20.0f, 9.0f, 17.0f, 14.0f, 20.0f, 14.0f, 17.0f, 23.0f, 20.0f, 23.0f, 17.0f, 28.0f, 20.0f})), Map.ofEntries(
                Map.entry("rear_body", rearBody),
                Map.entry("tail_base", tailBase),
                Map.entry("left_wing_base", leftWingBase),
                Map.entry("right_wing_base", rightWingBase),
                Map.entry("head", head),
                Map.entry("carry_anchor", carryAnchor)
        ));
        // This -0.1 rad rest pitch is the value applyDeath, applyDash, applySeismicToss and the
        // other helpers start from through getInitialPose.
        transform(body, 0.0f, 0.0f, 0.0f, -0.1f, 0.0f, -0.0f);
        // The root keeps the default pose, so body's offsets are measured from the model origin.
        return new ModelPart(List.of(), Map.of(
                "body", body
        ));
    }

    /**
     * Stores the pose as the part's initial pose and also loads it as the current one.
     * getInitialPose is what every animation helper uses as rest, so a part posed only with
     * loadPose would be animated around a different rest.
     */
    private static void transform(ModelPart part, float x, float y, float z, float pitch, float yaw, float roll) {
        PartPose t = PartPose.offsetAndRotation(x, y, z, pitch, yaw, roll);
        part.setInitialPose(t);
        part.loadPose(t);
    }

    // uv holds one u0, v0, u1, v1 rect per face, in the order of the faces array below
    private static ModelPart.Cube box(float x, float y, float z, float w, float h, float d, float[] uv) {
        ModelPart.Cube cube = new FaceUvCuboid(x, y, z, w, h, d);
        Direction[] faces = {Direction.DOWN, Direction.UP, Direction.WEST, Direction.NORTH, Direction.EAST, Direction.SOUTH};
        for (int i = 0; i < 6; i++) {
            // Face i reads its rectangle from uv[4i] to uv[4i + 3]; for i = 3, NORTH, that is
            // uv[12] to uv[15]. The 64 by 64 arguments make the values texel coordinates, and
            // false leaves the face unmirrored.
            int k = i * 4;
            cube.polygons[i] = new ModelPart.Polygon(cube.polygons[i].vertices().clone(), uv[k], uv[k + 1], uv[k + 2], uv[k + 3], 64.0F, 64.0F, false, faces[i]);
        }
        return cube;
    }

    /**
     * Sets the jaw's pitch outright, not additively, to a clamped fraction of 24 degrees. An
     * amount of 0.5 gives 12 degrees, about 0.209 rad, and 2.0 is clamped to the full 24. Because
     * it overwrites, the last call in a frame wins.
     */
    public void setMouthOpen(float amount) {
        root().getChild("body").getChild("head").getChild("jaw").xRot = (float) Math.toRadians(24.0) * Math.clamp(amount, 0.0F, 1.0F);
    }

    @Override
    public void setupAnim(PhantomRenderState state) {
        // The superclass pose comes first; every later step either adds to it or replaces chosen
        // rotations with values built from the initial pose.
        super.setupAnim(state);
        // Reset every frame so dimming from an earlier stun frame does not carry over; only
        // applyStun lowers it again.
        eyeBrightness = 1.0F;
        ModelPart tail = root().getChild("body").getChild("tail_base");
        // Both tail ribbons flutter on the same clock, ageInTicks scaled by 1.1, with the right
        // one 0.18 rad ahead so the pair stays out of step.
        flutter(tail.getChild("left_ribbon"), "left_ribbon", 12, state.ageInTicks * 1.1F, 0.0F);
        flutter(tail.getChild("right_ribbon"), "right_ribbon", 12, state.ageInTicks * 1.1F, 0.18F);
        ModelPart body = root().getChild("body");
        // flap is the wing-beat phase in radians shared by the wing, tail and ribbon-lag code
        // below. A flapTime of 11 gives about 1.573, near the top of the sine.
        float flap = state.flapTime * 0.143F;
        // Each tail link is set from its initial pitch plus a small sine, which replaces whatever
        // pitch the superclass gave it. Each link lags further behind the beat (0.4, 0.9 and 1.4
        // rad) with shrinking amplitude (0.02, 0.014 and 0.01 rad).
        tail.xRot = tail.getInitialPose().xRot() + 0.02F * (float) Math.sin(flap * 0.65F - 0.4F);
        ModelPart tailTip = tail.getChild("tail_tip");
        tailTip.xRot = tailTip.getInitialPose().xRot() + 0.014F * (float) Math.sin(flap * 0.65F - 0.9F);
        ModelPart tailEnd = tailTip.getChild("tail_end");
        tailEnd.xRot = tailEnd.getInitialPose().xRot() + 0.01F * (float) Math.sin(flap * 0.65F - 1.4F);
        for (String side : new String[]{"left", "right"}) {
            // Left uses -1 and right +1 so the two wings roll in mirror image.
            float sign = side.equals("left") ? -1.0F : 1.0F;
            ModelPart base = body.getChild(side + "_wing_base");
            ModelPart tip = base.getChild(side + "_wing_tip");
            ModelPart middle = tip.getChild(side + "_wing_middle");
            ModelPart outer = middle.getChild(side + "_wing_outer");
            // Base and tip add to their 0.1 rad rest roll, while middle and outer rest at zero
            // roll, so assigning them directly equals adding to rest. Each segment lags its parent
            // by 0.48 rad, and these are the same four terms wingRoll sums.
            base.zRot = base.getInitialPose().zRot() + sign * 0.384F * (float) Math.sin(flap);
            tip.zRot = tip.getInitialPose().zRot() + sign * 0.244F * (float) Math.sin(flap - 0.48F);
            middle.zRot = sign * 0.192F * (float) Math.sin(flap - 0.96F);
            outer.zRot = sign * 0.157F * (float) Math.sin(flap - 1.44F);
        }
        // flutter assigns the wing-ribbon rotations and applyWingRibbonLag then adds to them, so
        // the two calls must stay in this order.
        for (String side : new String[]{"left", "right"}) {
            String name = side + "_wing_ribbon";
            ModelPart segment = body.getChild(side + "_wing_base").getChild(side + "_wing_tip").getChild(side + "_wing_middle").getChild(side + "_wing_outer").getChild(name);
            flutter(segment, name, 8, state.ageInTicks * 1.1F, side.equals("left") ? 0.55F : 0.73F);
            applyWingRibbonLag(segment, name, flap, side.equals("left") ? -1.0F : 1.0F);
        }
        // Closes the jaw before the state branches, so only a branch that opens it this frame
        // leaves it open.
        setMouthOpen(0.0F);
        // A dying entity takes the death pose and skips the entrance, launch and flight poses
        // entirely.
        if (state.deathTime > 0.0F) {
            applyDeath(state.deathTime);
        } else if (state instanceof CelestialPhantomRenderState celestial) {
            if (celestial.entranceTicks < CelestialPhantomEntity.ENTRANCE_DURATION) {
                applyEntrance(celestial.entranceTicks);
            } else if (celestial.launchTicks < CelestialPhantomEntity.LAUNCH_DURATION) {
                if (celestial.launchTicks >= 66.0F) {
                    applyDash((celestial.launchTicks - 66.0F) / 44.0F, false);
                } else if (celestial.launchTicks >= 30.0F) {
                    applyDash((celestial.launchTicks - 30.0F) / 36.0F, true);
                }
            } else {
                // flightBank is in degrees and adds to the body's roll before the turn, vertical
                // and ribbon layers. applyCombatPose runs last, so its assignments can override
                // everything before it.
                root().getChild("body").zRot += (float) Math.toRadians(celestial.flightBank);
                applyFlightTurn(celestial, flap);
                applyVerticalFlight(celestial.flightPitch);
                for (String side : new String[]{"left", "right"}) {
                    String name = side + "_wing_ribbon";
                    ModelPart ribbon = body.getChild(side + "_wing_base").getChild(side + "_wing_tip").getChild(side + "_wing_middle").getChild(side + "_wing_outer").getChild(name);
                    applyRibbonInertia(ribbon, name, 8, celestial, side.equals("left") ? -1.0F : 1.0F, 1.0F);
                    // Tail ribbons use a roll strength of 0.7 against 1.0 for wing ribbons, so
                    // their side-dependent pitch response is weaker.
                    applyRibbonInertia(tail.getChild(side + "_ribbon"), side + "_ribbon", 12, celestial, side.equals("left") ? -1.0F : 1.0F, 0.7F);
                }
                // A negative flightRoll means no aerial roll this frame.
                if (celestial.flightRoll >= 0.0F) {
                    applyAerialRoll(celestial.flightRoll);
                }
                applyCombatPose(celestial);
            }
        }
    }

    /**
     * Chooses a pose from combatStage: 0 adds nothing, 8 to 10 stun, 6 the dragon ascent, 7 the
     * seismic toss, any other stage of 4 or more a spread-wing hold, 1 an open mouth, and the
     * remaining values a raised-body wing tremble. Stages are tested in this order, so 8 to 10
     * never reach the 4-or-more branch.
     */
    private void applyCombatPose(CelestialPhantomRenderState state) {
        if (state.combatStage == 0) {
            return;
        }
        if (state.combatStage >= 8 && state.combatStage <= 10) {
            // Stage 8 eases into the stun over 60 ticks, 9 holds it with progress over 48 ticks,
            // and 10 eases out over 50. The stage minus 8 becomes the applyStun stage.
            applyStun(state.combatStage - 8, state.combatTicks / (state.combatStage == 8 ? 60.0F : state.combatStage == 10 ? 50.0F : 48.0F));
            return;
        }
        if (state.combatStage == 6) {
            if (state.combatTicks >= 48.0F) {
                // Nothing changes before tick 48. Progress climbs to 0.43 over ticks 48 to 108 and
                // the remaining 0.57 over the next 60, reaching 1 at tick 168 and held there by
                // min. Tick 78 gives 30 / 60 * 0.43 = 0.215, and tick 138 gives 0.43 + 0.5 * 0.57
                // = 0.715.
                applyDragonAscent(Math.min(1.0F, state.combatTicks < 108.0F ? (state.combatTicks - 48.0F) / 60.0F * 0.43F : 0.43F + (state.combatTicks - 108.0F) / 60.0F * 0.57F));
            }
            return;
        }
        if (state.combatStage == 7) {
            // combatTicks splits into 100-tick stages capped at 4, and the remainder is divided by
            // a stage length of 30, 20 or 40 ticks. At 215 ticks the stage is 2 and progress is 15
            // / 20 = 0.75. At 520 the stage is capped at 4 and progress is 20 / 40 = 0.5.
            int stage = Math.min(4, (int) state.combatTicks / 100);
            applySeismicToss(stage, state.combatTicks % 100.0F / (stage == 0 ? 30.0F : stage == 2 ? 20.0F : 40.0F));
            root().getChild("body").xRot = 0.0F;
            return;
        }
        if (state.combatStage >= 4) {
            // The hold eases in over the first 18 ticks and out between ticks 100 and 120. At tick
            // 9 it is 0.5, at tick 110 it is also 0.5, and after 120 it is 0.
            float blend = ascentEase(state.combatTicks / 18.0F) * (1.0F - ascentEase((state.combatTicks - 100.0F) / 20.0F));
            ModelPart body = root().getChild("body");
            // Body and head pitch are zeroed, dropping the pitch the flight layers gave them this
            // frame.
            body.xRot = 0.0F;
            body.getChild("head").xRot = 0.0F;
            for (String side : new String[]{"left", "right"}) {
                // Left uses +1 in this branch, the opposite of setupAnim, and the two wings still
                // move as mirror images.
                float sign = side.equals("left") ? 1.0F : -1.0F;
                ModelPart wing = body.getChild(side + "_wing_base");
                wing.zRot -= sign * 0.38F * blend;
                wing.yRot += sign * 0.12F * blend;
            }
            // Stage 5 also opens the mouth, fully before tick 60 and to 30 percent after, scaled
            // by the same hold.
            if (state.combatStage == 5) {
                setMouthOpen(blend * (state.combatTicks < 60.0F ? 1.0F : 0.3F));
            }
            return;
        }
        float t = state.combatTicks;
        // Both stages ease in over 14 ticks. Stage 1 starts fading at tick 26 and the others at
        // 642, each over 16 ticks. For stage 1 at tick 34 the ease-in is 1 and the fade is
        // ascentEase(0.5) = 0.5, so blend is 0.5.
        float blend = ascentEase(t / 14.0F) * (1.0F - ascentEase((t - (state.combatStage == 1 ? 26 : 642)) / 16.0F));
        if (state.combatStage == 1) {
            setMouthOpen(blend);
            return;
        }
        ModelPart body = root().getChild("body");
        // Subtracts up to 0.4 rad from the body's current pitch, scaled by blend.
        body.xRot -= 0.4F * blend;
        for (String side : new String[]{"left", "right"}) {
            float sign = side.equals("left") ? -1.0F : 1.0F;
            // The phase uses the same 0.143 scale as flap in setupAnim. Each deeper segment lags
            // 0.48 rad and adds at most 0.075 rad of roll; the loop walks down the chain by
            // replacing segment with its child.
            float phase = state.flapTime * 0.143F;
            String[] sections = {"base", "tip", "middle", "outer"};
            ModelPart segment = body;
            for (int i = 0; i < sections.length; i++) {
                segment = segment.getChild(side + "_wing_" + sections[i]);
                segment.zRot += sign * 0.075F * (float) Math.sin(phase - i * 0.48F) * blend;
            }
        }
    }

    /**
     * pitch is in degrees and saturates at plus or minus 30. A pitch of 15 gives bend 0.5, which
     * takes 0.05 rad off the head pitch, adds 0.08 rad of mirrored roll to each wing base and 0.05
     * to the other segments, and turns each base's yaw by 0.045. Roll uses the absolute bend, so
     * climbing and diving fold the wings the same way, while yaw and head pitch follow its sign.
     */
    private void applyVerticalFlight(float pitch) {
        float bend = Math.clamp(pitch / 30.0F, -1.0F, 1.0F);
        float amount = Math.abs(bend);
        ModelPart body = root().getChild("body");
        body.getChild("head").xRot -= bend * 0.1F;
        for (String side : new String[]{"left", "right"}) {
            float sign = side.equals("left") ? -1.0F : 1.0F;
            ModelPart wing = body.getChild(side + "_wing_base");
            String[] names = {"base", "tip", "middle", "outer"};
            for (int i = 0; i < 4; i++) {
                if (i > 0) {
                    wing = wing.getChild(side + "_wing_" + names[i]);
                }
                wing.zRot += sign * amount * (i == 0 ? 0.16F : 0.1F);
                wing.yRot -= sign * bend * (i == 0 ? 0.09F : 0.04F);
            }
        }
    }

    /**
     * flightBank / 16 sets the wing response: a bank of 16 gives turn 1, adding 11.7 degrees of
     * roll and 6.5 of yaw to each wing base and 6.5 and 2.6 to each deeper segment. This response
     * has the same sign on both wings. Only the flap-synced term is mirrored, and it is scaled by
     * the bank's size, not its direction.
     */
    private void applyFlightTurn(CelestialPhantomRenderState state, float flap) {
        ModelPart body = root().getChild("body");
        float turn = state.flightBank / 16.0F;
        ModelPart tail = body.getChild("tail_base");
        float previous = 0.0F;
        // Each tail link has a target yaw relative to the body of (13 + 11.7i) degrees times
        // tailTurn[i]. A child inherits its parent's yaw, so it adds only the change from the
        // parent's target. With tailTurn all 1 the targets are 13, 24.7 and 36.4 degrees and the
        // links add 13, 11.7 and 11.7; tailTurn needs at least three entries.
        for (int i = 0; i < 3; i++) {
            if (i == 1) {
                tail = tail.getChild("tail_tip");
            }
            if (i == 2) {
                tail = tail.getChild("tail_end");
            }
            float tangent = (float) Math.toRadians(13.0F + 11.7F * i) * state.tailTurn[i];
            tail.yRot += tangent - previous;
            tail.zRot += (float) Math.toRadians(2.6) * state.tailTurn[i];
            previous = tangent;
        }
        for (String side : new String[]{"left", "right"}) {
            float sign = side.equals("left") ? -1.0F : 1.0F;
            ModelPart wing = body.getChild(side + "_wing_base");
            String[] parts = {"base", "tip", "middle", "outer"};
            for (int i = 0; i < 4; i++) {
                if (i > 0) {
                    wing = wing.getChild(side + "_wing_" + parts[i]);
                }
                float response = turn * (float) Math.toRadians(i == 0 ? 11.7 : 6.5);
                wing.zRot += response;
                wing.yRot += turn * (float) Math.toRadians(i == 0 ? 6.5 : 2.6);
                wing.zRot += sign * Math.abs(turn) * 0.0715F * (float) Math.sin(flap - i * 0.48F);
            }
        }
    }

    /**
     * Bends a ribbon chain by the ribbonYaw and ribbonBend samples. Each segment adds only the
     * difference from the segment above, so the yaw accumulated at segment i equals its own
     * sample. Sample indices spread any chain over entries 0 to 11, so both arrays need at least
     * 12 values: a 12-segment chain uses i directly, while for 8 segments i = 3 gives round(33 /
     * 7) = 5. Pitch is scaled by side and rollStrength, and xRot receives only 0.75 of each step.
     */
    private static void applyRibbonInertia(ModelPart segment, String name, int count, CelestialPhantomRenderState state, float side, float rollStrength) {
        float previousYaw = 0.0F;
        float previousPitch = 0.0F;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                segment = segment.getChild(name + "_" + i);
            }
            int sample = Math.round(i * 11.0F / (count - 1));
            float yaw = -state.ribbonYaw[sample] * 0.45F;
            float pitch = state.ribbonBend[sample] * side * rollStrength * 0.45F;
            segment.yRot += yaw - previousYaw;
            segment.xRot += (pitch - previousPitch) * 0.75F;
            previousYaw = yaw;
            previousPitch = pitch;
        }
    }

    /**
     * Runs the entrance in overlapping windows: fold eases in over ticks 0 to 81, release over 86
     * to 96 and settle over 96 to 116, while blend rises over the first 12 ticks and falls as
     * settle completes. While folded the wings close by 55 degrees at the base and 30 on each
     * other segment, and the body pitches and trembles; release swaps that for a 24 and 8 degree
     * spread. Roll and pitch are blended from the flapping pose toward the target, but yaw is
     * assigned from rest.
     */
    private void applyEntrance(float tick) {
        float fold = ascentEase(tick / 81.0F);
        float release = ascentEase((tick - 86.0F) / 10.0F);
        float settle = ascentEase((tick - 96.0F) / 20.0F);
        float blend = ascentEase(tick / 12.0F) * (1.0F - settle);
        ModelPart body = root().getChild("body");
        body.xRot -= 0.28F * fold * (1.0F - release);
        body.zRot += (float) Math.sin(tick * 0.8F) * 0.006F * fold * (1.0F - release);
        for (String side : new String[]{"left", "right"}) {
            float sign = side.equals("left") ? -1.0F : 1.0F;
            ModelPart wing = body.getChild(side + "_wing_base");
            String[] parts = {"base", "tip", "middle", "outer"};
            for (int i = 0; i < 4; i++) {
                if (i > 0) {
                    wing = wing.getChild(side + "_wing_" + parts[i]);
                }
                PartPose rest = wing.getInitialPose();
                float closed = (i == 0 ? 55 : 30) * fold * (1.0F - release);
                float spread = (i == 0 ? 24 : 8) * release;
                // At tick 81 fold is 1 and release 0, so the left base targets rest plus 55
                // degrees of roll and the right base rest minus 55.
                float pose = rest.zRot() + (float) Math.toRadians(sign * (-closed + spread));
                wing.zRot = wing.zRot * (1.0F - blend) + pose * blend;
                wing.yRot = rest.yRot() + (float) Math.toRadians(sign * (-18.0F * fold * (1.0F - release) + 8.0F * release)) * blend;
                wing.xRot = wing.xRot * (1.0F - blend) + rest.xRot() * blend;
            }
        }
        // The mouth stays 15 percent open while folded and shuts as release completes.
        setMouthOpen(0.15F * fold * (1.0F - release));
    }

    /**
     * Plays the death in four windows: lift over ticks 0 to 22, fold over 16 to 94, release over
     * 103 to 108 and settle over 108 to 117. Unlike the entrance, it assigns body and wing-segment
     * rotations outright, discarding the flap layer on those parts. Body pitch moves 22 degrees
     * off rest, and a tremble of 0.5 degrees, growing to 1.7 as fold completes, shakes roll and
     * yaw until release stops it.
     */
    public void applyDeath(float tick) {
        float lift = ascentEase(tick / 22.0F);
        float fold = ascentEase((tick - 16.0F) / 78.0F);
        float release = ascentEase((tick - 103.0F) / 5.0F);
        float settle = ascentEase((tick - 108.0F) / 9.0F);
        ModelPart body = root().getChild("body");
        body.xRot = body.getInitialPose().xRot() - (float) Math.toRadians(22.0) * lift;
        float tremble = (float) Math.toRadians(0.5 + 1.2 * fold) * (1.0F - release);
        body.zRot = (float) Math.sin(tick * 2.4F) * tremble;
        body.yRot = (float) Math.sin(tick * 1.9F) * tremble * 0.6F;
        float vanish = 1.0F;
        body.zScale = vanish;
        body.yScale = vanish;
        body.xScale = vanish;
        for (String side : new String[]{"left", "right"}) {
            float sign = side.equals("left") ? -1.0F : 1.0F;
            ModelPart wing = body.getChild(side + "_wing_base");
            String[] names = {"base", "tip", "middle", "outer"};
            for (int i = 0; i < 4; i++) {
                if (i > 0) {
                    wing = wing.getChild(side + "_wing_" + names[i]);
                }
                PartPose rest = wing.getInitialPose();
                float closed = (i == 0 ? 55 : 30) * fold * (1.0F - release);
                // After release the spread starts at 24 degrees on the base and 8 elsewhere,
                // shrinking to 12 and 3 as settle completes. At tick 117 the closing term is 0, so
                // the left base sits at rest roll minus 12 degrees and the right at rest plus 12.
                float burstSpread = i == 0 ? 24.0F - 12.0F * settle : 8.0F - 5.0F * settle;
                wing.zRot = rest.zRot() + (float) Math.toRadians(sign * (-closed + burstSpread * release));
                wing.yRot = rest.yRot() + (float) Math.toRadians(sign * (-18.0F * fold * (1.0F - release) + 8.0F * release * (1.0F - settle)));
                wing.xRot = rest.xRot();
            }
        }
        setMouthOpen(0.15F * fold * (1.0F - release));
    }

    /**
     * Gives the total roll the flap puts on the end of a wing at a phase, before the side sign. It
     * sums the four per-segment terms setupAnim applies to base, tip, middle and outer, which
     * accumulate because each segment is a child of the one before.
     */
    private static float wingRoll(float phase) {
        return 0.384F * (float) Math.sin(phase) + 0.244F * (float) Math.sin(phase - 0.48F) + 0.192F * (float) Math.sin(phase - 0.96F) + 0.157F * (float) Math.sin(phase - 1.44F);
    }

    /**
     * Makes a wing ribbon trail the wing beat. Segment i follows the wing roll from lag = 0.65 +
     * 2.3u rad earlier, with u = i / 7, so the last segment lags 2.95 rad and its roll is scaled
     * by 0.8. previousRoll starts at the wing's present roll, so the first segment partly undoes
     * the roll inherited from the wing, and each later one adds 0.36 of the change from the
     * previous target. The chain must have eight segments named name then name_1 to name_7.
     */
    private static void applyWingRibbonLag(ModelPart segment, String name, float flap, float sign) {
        float previousRoll = wingRoll(flap);
        float previousPitch = 0.0F;
        for (int i = 0; i < 8; i++) {
            if (i > 0) {
                segment = segment.getChild(name + "_" + i);
            }
            float u = i / 7.0F;
            float lag = 0.65F + u * 2.3F;
            float following = wingRoll(flap - lag) * (1.0F - 0.2F * u);
            segment.zRot += sign * (following - previousRoll) * 0.36F;
            // The pitch wave grows from 0.065 at the root to 0.305 at the free end, plus a smaller
            // double-frequency term that is zero at the root. Like the roll, it is applied as a
            // difference from the previous segment.
            float pitch = (0.065F + 0.24F * u) * (float) Math.sin(flap - lag) + 0.045F * u * (float) Math.sin(2.0F * (flap - lag) - 0.8F);
            segment.xRot += (pitch - previousPitch) * 0.75F;
            previousPitch = pitch;
            previousRoll = following;
        }
    }

    /**
     * Assigns a travelling wave to a ribbon chain. The phase advances 0.075 rad per unit of age,
     * and u, running from 0 at the root to 1 at the last segment, delays it by up to 4.2 rad so
     * the wave moves toward the free end. Amplitude rises with u, a second sine adds variation,
     * and the side sign, taken from a "left" prefix, mirrors yaw and roll. count must be at least
     * 2 for u to be defined; callers pass 8 and 12.
     */
    private static void flutter(ModelPart segment, String name, int count, float age, float offset) {
        float phase = age * 0.075F + offset;
        float side = name.startsWith("left") ? 1.0F : -1.0F;
        float previousPitch = 0.0F;
        float previousYaw = 0.0F;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                segment = segment.getChild(name + "_" + i);
            }
            float u = (float) i / (count - 1);
            float wave = phase - u * 4.2F;
            PartPose rest = segment.getInitialPose();
            float envelope = 0.035F + 0.1F * u;
            float pitch = envelope * (float) (Math.sin(wave) + 0.3 * Math.sin(phase * 1.61F - u * 6.2F));
            float yaw = side * (0.02F + 0.065F * u) * (float) (Math.sin(wave + 0.9F) + 0.25 * Math.sin(phase * 0.63F - u * 3.0F));
            // The root keeps its full rest pitch and yaw while deeper segments keep only 40
            // percent, flattening the chain's resting curve while it moves. Roll is not a
            // difference, so each segment keeps its whole rest roll plus its own small wobble.
            float restWeight = i == 0 ? 1.0F : 0.4F;
            // Children inherit the parent's rotation, so each segment only adds the difference
            segment.xRot = rest.xRot() * restWeight + pitch - previousPitch;
            segment.yRot = rest.yRot() * restWeight + yaw - previousYaw;
            segment.zRot = rest.zRot() + side * (0.008F + 0.025F * u) * (float) Math.sin(wave - 0.8F);
            previousPitch = pitch;
            previousYaw = yaw;
        }
    }

    /**
     * Performs a full barrel roll as progress goes from 0 to 1. The roll uses a quintic ease on
     * progress remapped from 0.12 to 0.88 onto 0 to 1, so it starts late, ends early and lands on
     * exactly 2 pi, the starting orientation; at progress 0.5 the body is rolled pi. All secondary
     * motion is scaled by sin squared of pi times progress, which is 0 at both ends and 1 at the
     * midpoint, so nothing jumps at the start or finish.
     */
    public void applyAerialRoll(float progress) {
        float u = Math.clamp(progress, 0.0F, 1.0F);
        float envelope = (float) Math.pow(Math.sin(Math.PI * u), 2.0);
        float q = Math.clamp((u - 0.12F) / 0.76F, 0.0F, 1.0F);
        float eased = q * q * q * (q * (q * 6.0F - 15.0F) + 10.0F);
        ModelPart body = root().getChild("body");
        body.zRot -= (float) (Math.PI * 2) * eased;
        body.xRot += (float) Math.toRadians(8.0 * Math.sin(Math.PI * 2 * u)) * envelope;
        body.yRot += (float) Math.toRadians(6.0 * Math.sin(Math.PI * 2 * u)) * envelope;
        for (String side : new String[]{"left", "right"}) {
            float sign = -1.0F;
            ModelPart wing = body.getChild(side + "_wing_base");
            String[] parts = {"base", "tip", "middle", "outer"};
            // Per-segment roll in degrees at the envelope's peak. Both wings receive the same
            // signed value here, and each base also gets 4.8 degrees of yaw.
            float[] bend = {21.6F, 28.8F, 21.6F, 14.4F};
            for (int j = 0; j < 4; j++) {
                if (j > 0) {
                    wing = wing.getChild(side + "_wing_" + parts[j]);
                }
                wing.zRot += sign * (float) Math.toRadians(bend[j]) * envelope;
                if (j == 0) {
                    wing.yRot += (float) Math.toRadians(4.8) * envelope;
                }
            }
        }
        ModelPart tail = body.getChild("tail_base");
        ModelPart tip = tail.getChild("tail_tip");
        // Tail and tip pitch follow full-cycle sines offset by 0.5 and 1.0 rad, so the tip trails
        // the base.
        tail.xRot -= (float) Math.toRadians(7.0 * Math.sin(Math.PI * 2 * u - 0.5)) * envelope;
        tail.yRot += (float) Math.toRadians(6.0 * Math.sin(Math.PI * 2 * u)) * envelope;
        tip.xRot -= (float) Math.toRadians(11.0 * Math.sin(Math.PI * 2 * u - 1.0)) * envelope;
        tip.yRot += (float) Math.toRadians(8.0 * Math.sin(Math.PI * 2 * u - 0.6)) * envelope;
        ModelPart head = body.getChild("head");
        head.xRot -= (float) Math.toRadians(4.0) * envelope;
        head.zRot += (float) Math.toRadians(5.0 * Math.sin(Math.PI * 2 * u)) * envelope;
    }

    /**
     * Adds a banked turn shaped by sin squared of pi times progress, which is zero at both ends
     * and full at the middle. direction is clamped to -1..1 and flips the turn's yaw, roll and
     * wing lean. lag's sine is shifted by 0.45 rad, so it peaks later and drives the tail to
     * follow through after the body; it is slightly negative below progress 0.45 / pi, about
     * 0.143.
     */
    public void applyTurn(float progress, float direction) {
        float u = Math.clamp(progress, 0.0F, 1.0F);
        float d = Math.clamp(direction, -1.0F, 1.0F);
        float e = (float) Math.pow(Math.sin(Math.PI * u), 2.0);
        float lag = e * (float) Math.sin(Math.PI * u - 0.45);
        ModelPart body = root().getChild("body");
        ModelPart head = body.getChild("head");
        body.xRot -= (float) Math.toRadians(4.0) * e;
        body.yRot += (float) Math.toRadians(16.0) * d * e;
        body.zRot -= (float) Math.toRadians(22.0) * d * e;
        head.xRot += (float) Math.toRadians(2.0) * e;
        head.yRot += (float) Math.toRadians(10.0) * d * e;
        head.zRot += (float) Math.toRadians(4.0) * d * e;
        ModelPart tail = body.getChild("tail_base");
        ModelPart tip = tail.getChild("tail_tip");
        tail.xRot -= (float) Math.toRadians(3.0) * e;
        tail.yRot -= (float) Math.toRadians(12.0) * d * lag;
        tip.xRot -= (float) Math.toRadians(5.0) * lag;
        tip.yRot -= (float) Math.toRadians(18.0) * d * lag;
        for (String side : new String[]{"left", "right"}) {
            ModelPart wing = body.getChild(side + "_wing_base");
            String[] names = {"base", "tip", "middle", "outer"};
            float[] angles = {12.0F, 10.0F, 7.0F, 5.0F};
            for (int j = 0; j < 4; j++) {
                if (j > 0) {
                    wing = wing.getChild(side + "_wing_" + names[j]);
                }
                wing.zRot -= (float) Math.toRadians(angles[j]) * d * e;
                // Wing pitch is mirrored by side, so for the same direction the two wings lean
                // opposite ways.
                wing.xRot -= (side.equals("left") ? 1.0F : -1.0F) * (float) Math.toRadians(3.0) * d * e;
            }
        }
    }

    /**
     * Eye brightness for the current frame, 1 when normal. setupAnim resets it and applyStun
     * lowers it to 1 - weight, so it only reflects the frame after setupAnim has run.
     */
    private float eyeBrightness = 1.0F;

    public float getEyeBrightness() {
        return eyeBrightness;
    }

    /**
     * Lays the entity on the ground. Stage 0 eases in with a smoothstep of progress, 1 holds at
     * full weight and 2 eases out; stage 0 at progress 0.5 gives weight 0.5. Weight flattens pitch
     * and roll of body, head, tail and wing segments toward zero and returns their yaw to rest. It
     * also moves the body 2 units, the wing bases 1 and the ribbon roots 1.6 and 2.25 along +y,
     * closes the jaw, and dims and flattens the eye glow.
     */
    public void applyStun(int stage, float progress) {
        float u = Math.clamp(progress, 0.0F, 1.0F);
        float smooth = u * u * (3.0F - 2.0F * u);
        float weight = stage == 0 ? smooth : stage == 2 ? 1.0F - smooth : 1.0F;
        eyeBrightness = 1.0F - weight;
        ModelPart body = root().getChild("body");
        restOnGround(body, weight);
        body.y = body.getInitialPose().y() + 2.0F * weight;
        ModelPart head = body.getChild("head");
        restOnGround(head, weight);
        if (stage == 1) {
            // During the hold stage the head nods by at most 0.15 degrees, twice per progress
            // cycle.
            head.xRot -= (float) Math.toRadians(0.15 * Math.pow(Math.sin(Math.PI * 2 * u), 2.0));
        }
        head.getChild("jaw").xRot *= 1.0F - weight;
        ModelPart tail = body.getChild("tail_base");
        restOnGround(tail, weight);
        restOnGround(tail.getChild("tail_tip"), weight);
        restOnGround(tail.getChild("tail_tip").getChild("tail_end"), weight);
        for (String side : new String[]{"left", "right"}) {
            // yScale is floored at 0.001 instead of reaching zero when brightness is 0.
            head.getChild(side + "_eye_slant").getChild(side + "_eye_glow").yScale = Math.max(0.001F, eyeBrightness);
            ModelPart wing = body.getChild(side + "_wing_base");
            wing.y = wing.getInitialPose().y() + weight;
            String[] names = {"base", "tip", "middle", "outer"};
            for (int j = 0; j < 4; j++) {
                if (j > 0) {
                    wing = wing.getChild(side + "_wing_" + names[j]);
                }
                restOnGround(wing, weight);
            }
            // After the loop, wing is the outer segment, which is where the wing ribbon chain
            // hangs.
            groundRibbon(wing.getChild(side + "_wing_ribbon"), side + "_wing_ribbon", 8, 1.6F, weight);
            groundRibbon(tail.getChild(side + "_ribbon"), side + "_ribbon", 12, 2.25F, weight);
        }
    }

    /**
     * Moves a part toward a flat pose by weight: at 1, pitch and roll become 0 and yaw returns to
     * its initial value; at 0 nothing changes; at 0.5 each is halfway. Pitch and roll go to zero,
     * not to their initial values.
     */
    private static void restOnGround(ModelPart p, float weight) {
        p.xRot *= 1.0F - weight;
        p.zRot *= 1.0F - weight;
        p.yRot += (p.getInitialPose().yRot() - p.yRot) * weight;
    }

    /**
     * Only the root segment is shifted, by drop times weight along y; the rest follow because
     * their offsets are relative to it. Every segment then has restOnGround applied.
     */
    private static void groundRibbon(ModelPart p, String name, int count, float drop, float weight) {
        p.y = p.getInitialPose().y() + drop * weight;
        for (int j = 0; j < count; j++) {
            if (j > 0) {
                p = p.getChild(name + "_" + j);
            }
            restOnGround(p, weight);
        }
    }

    /**
     * Moves a part's rotations toward a target built from its initial pose, with pitch and roll in
     * degrees subtracted and yaw added, by the fraction amount: 1 lands on the target and 0 leaves
     * the part alone. With an initial pitch of 0.2 rad, pitch 8 and amount 0.5, a current pitch of
     * 0.2 moves halfway to 0.0604, giving about 0.130.
     */
    private static void blendPose(ModelPart p, float pitch, float yaw, float roll, float amount) {
        PartPose t = p.getInitialPose();
        p.xRot += (t.xRot() - (float) Math.toRadians(pitch) - p.xRot) * amount;
        p.yRot += (t.yRot() + (float) Math.toRadians(yaw) - p.yRot) * amount;
        p.zRot += (t.zRot() - (float) Math.toRadians(roll) - p.zRot) * amount;
    }

    /**
     * Blends every segment of a count-long chain toward its initial pose tilted by 2.2 degrees of
     * pitch. Segments are found through the same name_i scheme the other ribbon helpers use.
     */
    private static void settleRibbon(ModelPart p, String name, int count, float amount) {
        for (int j = 0; j < count; j++) {
            if (j > 0) {
                p = p.getChild(name + "_" + j);
            }
            blendPose(p, 2.2F, 0.0F, 0.0F, amount);
        }
    }

    /**
     * drive eases in over the first 30 percent of progress and out over the last 30 percent,
     * holding 1 in between. prep is a sin squared bump over the first 28 percent that leans the
     * opposite way as an anticipation. At progress 0.5 drive is 1 and prep 0, so an ascending dash
     * sets body pitch to rest minus 34 degrees and a descending one to rest plus 28. Wing roll
     * keeps (1 - drive) of its offset from rest, so the flap fades as the dash takes over; wing
     * yaw and pitch are assigned outright.
     */
    public void applyDash(float progress, boolean ascending) {
        float u = Math.clamp(progress, 0.0F, 1.0F);
        float drive = dashEase(u / 0.3F) * (1.0F - dashEase((u - 0.7F) / 0.3F));
        float prep = u < 0.28F ? (float) Math.pow(Math.sin(Math.PI * u / 0.28F), 2.0) : 0.0F;
        ModelPart body = root().getChild("body");
        body.xRot = body.getInitialPose().xRot() - (float) Math.toRadians((ascending ? 34 : -28) * drive + (ascending ? -7 : 5) * prep);
        blendPose(body.getChild("head"), ascending ? 8.0F : -7.0F, 0.0F, 0.0F, drive);
        ModelPart tail = body.getChild("tail_base");
        blendPose(tail, ascending ? -5.0F : 5.0F, 0.0F, 0.0F, drive);
        blendPose(tail.getChild("tail_tip"), ascending ? -7.0F : 7.0F, 0.0F, 0.0F, drive);
        for (String side : new String[]{"left", "right"}) {
            float sign = side.equals("left") ? 1.0F : -1.0F;
            ModelPart wing = body.getChild(side + "_wing_base");
            String[] names = {"base", "tip", "middle", "outer"};
            float[] bend = {18.0F, 28.0F, 22.0F, 15.0F};
            for (int j = 0; j < 4; j++) {
                if (j > 0) {
                    wing = wing.getChild(side + "_wing_" + names[j]);
                }
                PartPose rest = wing.getInitialPose();
                wing.zRot = rest.zRot() + (wing.zRot - rest.zRot()) * (1.0F - drive) - (float) Math.toRadians(sign * (bend[j] * drive - (ascending ? 18 : 10) * prep));
                wing.yRot = rest.yRot() + (float) Math.toRadians(j == 0 ? sign * 9.0F * drive : 0.0);
                wing.xRot = rest.xRot() + (float) Math.toRadians(3.0F * drive);
            }
        }
    }

    /**
     * Quintic smootherstep clamped to 0..1: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope
     * and curvature at both ends, so a pose eased by it starts and stops without a jolt.
     */
    private static float dashEase(float x) {
        x = Math.clamp(x, 0.0F, 1.0F);
        return x * x * x * (x * (x * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * The anchor draws nothing, and its placement depends on the body's pose, so it is only
     * current after setupAnim has run for the frame.
     */
    public ModelPart getCarryAnchor() {
        return root().getChild("body").getChild("carry_anchor");
    }

    /**
     * Swings the body through one full pitch loop over five stages: 0 holds at 0 degrees while the
     * limbs ease into place, 1 turns to 90, 2 sweeps from 90 to 270, 3 holds 270 and 4 returns
     * from 270 to 360; stage 2 at progress 0.5 gives 180. Body yaw and roll are reset to rest,
     * cancelling the bank and turn layers. hold ramps the head, tail and wing offsets in during
     * stage 0 and out during stage 4 between progress 0.15 and 0.85, and a stage-4 pulse moves the
     * wings up to 12 degrees against their bend.
     */
    public void applySeismicToss(int stage, float progress) {
        if (stage < 0 || stage > 4) {
            throw new IllegalArgumentException("Toss stage must be 0..4");
        }
        float u = Math.clamp(progress, 0.0F, 1.0F);
        float q = dashEase(u);
        float hold = stage == 0 ? q : stage == 4 ? 1.0F - dashEase((u - 0.15F) / 0.7F) : 1.0F;
        float angle = switch (stage) {
            case 0 -> 0.0F;
            case 1 -> 90.0F * q;
            case 2 -> 90.0F + 180.0F * q;
            case 3 -> 270.0F;
            default -> 270.0F + 90.0F * q;
        };
        ModelPart body = root().getChild("body");
        body.xRot = body.getInitialPose().xRot() - (float) Math.toRadians(angle);
        body.yRot = body.getInitialPose().yRot();
        body.zRot = body.getInitialPose().zRot();
        blendPose(body.getChild("head"), -6.0F, 0.0F, 0.0F, hold);
        ModelPart tail = body.getChild("tail_base");
        blendPose(tail, -8.0F, 0.0F, 0.0F, hold);
        blendPose(tail.getChild("tail_tip"), -12.0F, 0.0F, 0.0F, hold);
        float pulse = stage == 4 ? (float) Math.pow(Math.sin(Math.PI * u), 2.0) : 0.0F;
        for (String side : new String[]{"left", "right"}) {
            float sign = side.equals("left") ? 1.0F : -1.0F;
            ModelPart wing = body.getChild(side + "_wing_base");
            String[] names = {"base", "tip", "middle", "outer"};
            float[] bends = {-38.0F, -52.0F, -40.0F, -25.0F};
            for (int j = 0; j < 4; j++) {
                if (j > 0) {
                    wing = wing.getChild(side + "_wing_" + names[j]);
                }
                PartPose rest = wing.getInitialPose();
                wing.xRot = rest.xRot();
                wing.yRot = rest.yRot() + (float) Math.toRadians(sign * (j == 0 ? 5 : 0) * hold);
                wing.zRot = rest.zRot() - (float) Math.toRadians(sign * (bends[j] * hold - 12.0F * pulse));
            }
        }
    }

    public void applyDragonAscent(float progress) {
        // progress is stretched to t from 0 to 3.6. charge eases in over t 0 to 1.3 and drops out
        // over 1.55 to 1.77 as dash rises over the same window, and dash fades over 2.85 to 3.6;
        // at progress 0.5, t is 1.8, so charge is 0 and dash is 1. Body pitch and yaw, head and
        // tail-link pitch and yaw, and wing roll and yaw are all assigned from their initial pose,
        // discarding earlier layers on them.
        float t = Math.clamp(progress, 0.0F, 1.0F) * 3.6F;
        float charge = ascentEase(t / 1.3F) * (1.0F - ascentEase((t - 1.55F) / 0.22F));
        float dash = ascentEase((t - 1.55F) / 0.22F) * (1.0F - ascentEase((t - 2.85F) / 0.75F));
        ModelPart body = root().getChild("body");
        ModelPart head = body.getChild("head");
        body.xRot = body.getInitialPose().xRot() - (float) Math.toRadians(6.0) * charge;
        body.yRot = body.getInitialPose().yRot();
        head.yRot = head.getInitialPose().yRot();
        head.xRot = head.getInitialPose().xRot() + (float) Math.toRadians(24.0) * charge + (float) Math.toRadians(4.0) * dash;
        ModelPart tail = body.getChild("tail_base");
        ModelPart tip = tail.getChild("tail_tip");
        tail.yRot = tail.getInitialPose().yRot();
        tail.xRot = tail.getInitialPose().xRot() + (float) Math.toRadians(32.0) * charge;
        tip.yRot = tip.getInitialPose().yRot();
        tip.xRot = tip.getInitialPose().xRot() - (float) Math.toRadians(45.0) * charge;
        tip.getChild("tail_end").yRot = tip.getChild("tail_end").getInitialPose().yRot();
        tip.getChild("tail_end").xRot = tip.getChild("tail_end").getInitialPose().xRot() + (float) Math.toRadians(18.0) * charge;
        for (String side : new String[]{"left", "right"}) {
            float sign = side.equals("left") ? 1.0F : -1.0F;
            ModelPart wing = body.getChild(side + "_wing_base");
            String[] names = {"base", "tip", "middle", "outer"};
            float[] coil = {10.0F, 15.0F, 12.0F, 8.0F};
            float[] fold = {20.0F, 25.0F, 18.0F, 12.0F};
            for (int j = 0; j < 4; j++) {
                if (j > 0) {
                    wing = wing.getChild(side + "_wing_" + names[j]);
                }
                wing.zRot = wing.getInitialPose().zRot() - (float) Math.toRadians(sign * (coil[j] * charge + fold[j] * dash));
                wing.yRot = wing.getInitialPose().yRot() + (float) Math.toRadians(j == 0 ? sign * 7.0F * dash : 0.0);
            }
        }
    }

    /**
     * Uses the same charge and dash curves as applyDragonAscent, weighted 0.85 and 1.15 and
     * clamped to 0..1, so the glow hits its ceiling during the dash. At progress 0.5 the raw sum
     * is 1.15 and the result is 1. Changing the constants in one method but not the other would
     * put the glow out of step with the pose.
     */
    public static float dragonAscentGlow(float progress) {
        float t = Math.clamp(progress, 0.0F, 1.0F) * 3.6F;
        float c = ascentEase(t / 1.3F) * (1.0F - ascentEase((t - 1.55F) / 0.22F));
        float d = ascentEase((t - 1.55F) / 0.22F) * (1.0F - ascentEase((t - 2.85F) / 0.75F));
        return Math.clamp(0.85F * c + 1.15F * d, 0.0F, 1.0F);
    }

    /**
     * Cubic smoothstep clamped to 0..1, the shared ease for the entrance, death, combat and ascent
     * curves. An input of 0.25 gives 0.15625, and anything at or beyond 1 gives 1, so callers can
     * pass unclamped tick ratios.
     */
    private static float ascentEase(float t) {
        t = Math.clamp(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Like the carry anchor, an empty part whose position comes only from the head and body poses.
     */
    public ModelPart getMouthEmitter() {
        return root().getChild("body").getChild("head").getChild("mouth_emitter");
    }

    /**
     * Scales progress to t from 0 to 4. lift rises over t 0 to 1.25 and falls over 2.9 to 4, and
     * the mouth opens over 0.65 to 1.3 and closes over 2.9 to 3.55. pulse adds four narrow
     * Gaussian kicks centred at t 1.6, 1.95, 2.3 and 2.65; at t = 1.6 it is about 1, since the
     * neighbouring peak 0.35 away contributes only e^-29. Body and head pitch are assigned from
     * rest, and each pulse eases them back by 2 and 4 degrees.
     */
    public void applyMeteorSwarm(float progress) {
        float t = Math.clamp(progress, 0.0F, 1.0F) * 4.0F;
        float lift = ascentEase(t / 1.25F) * (1.0F - ascentEase((t - 2.9F) / 1.1F));
        float mouth = ascentEase((t - 0.65F) / 0.65F) * (1.0F - ascentEase((t - 2.9F) / 0.65F));
        float pulse = 0.0F;
        for (float time : new float[]{1.6F, 1.95F, 2.3F, 2.65F}) {
            pulse += (float) Math.exp(-Math.pow((t - time) / 0.065F, 2.0));
        }
        ModelPart body = root().getChild("body");
        ModelPart head = body.getChild("head");
        body.xRot = body.getInitialPose().xRot() - (float) Math.toRadians(70.0F * lift - 2.0F * pulse);
        head.xRot = head.getInitialPose().xRot() - (float) Math.toRadians(12.0F * lift - 4.0F * pulse);
        // Jaw pitch is assigned directly rather than through setMouthOpen, so it can reach 28
        // degrees plus 3 per pulse, past setMouthOpen's 24-degree cap.
        head.getChild("jaw").xRot = (float) Math.toRadians(28.0F * mouth + 3.0F * pulse);
        ModelPart tail = body.getChild("tail_base");
        blendPose(tail, -12.0F, 0.0F, 0.0F, lift);
        blendPose(tail.getChild("tail_tip"), 8.0F, 0.0F, 0.0F, lift);
        for (String side : new String[]{"left", "right"}) {
            float sign = side.equals("left") ? 1.0F : -1.0F;
            ModelPart wing = body.getChild(side + "_wing_base");
            String[] names = {"base", "tip", "middle", "outer"};
            float[] bend = {12.0F, 8.0F, 6.0F, 4.0F};
            for (int j = 0; j < 4; j++) {
                if (j > 0) {
                    wing = wing.getChild(side + "_wing_" + names[j]);
                }
                // Wing roll is assigned from rest: lift offsets each segment by 12, 8, 6 and 4
                // degrees against a 3-degree wobble at 5 rad per unit of t, mirrored by sign.
                wing.zRot = wing.getInitialPose().zRot() - (float) Math.toRadians(sign * (-bend[j] + 3.0 * Math.sin(t * 5.0F)) * lift);
            }
        }
    }

}
