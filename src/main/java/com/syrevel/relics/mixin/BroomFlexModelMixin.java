/*
 * Hooks ItemModelResolver.updateForTopItem twice. At HEAD the stack argument can be replaced by a
 * copy whose ITEM_MODEL is changed. Hisou swords get a slam model during a slam, or when the ready
 * pose uses this display. Brooms get a flex model chosen by bend index, or a neutral model while
 * the pose is articulated. At RETURN it builds flame, smoke, glint, lantern, light-floor and aura
 * data from the stack, display and owner, and stores it through the Access interfaces that
 * BroomAuraStateMixin implements. That mixin's submit hook then draws the data. Icon displays keep
 * their original model and get no aura or lantern.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.BroomAura;
import com.syrevel.relics.client.BroomHeavyGrip;
import com.syrevel.relics.client.BroomLantern;
import com.syrevel.relics.client.BroomPlayerAnimation;
import com.syrevel.relics.client.BroomSurfaceGlint;
import com.syrevel.relics.client.HakkeroSmoke;
import com.syrevel.relics.client.HisouBladeFlames;
import com.syrevel.relics.client.HisouReadyPose;
import com.syrevel.relics.client.HisouSlamClient;
import com.syrevel.relics.item.HisouSwordItem;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.skill.HakkeroBeam;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Swaps the held sword and broom models to match the current pose, and
 * records per-frame effect snapshots on the item render state.
 */
@Mixin(ItemModelResolver.class)
public abstract class BroomFlexModelMixin {

    @Unique
    private static boolean broom$icon(ItemDisplayContext display) {
        // GUI, ground and fixed displays count as icons.
        return display == ItemDisplayContext.GUI
            || display == ItemDisplayContext.GROUND
            || display == ItemDisplayContext.FIXED;
    }

    @ModifyVariable(method = "updateForTopItem", at = @At("HEAD"),
        argsOnly = true, ordinal = 0)
    private ItemStack broom$flex(ItemStack original,
            ItemStackRenderState state, ItemStack stack,
            ItemDisplayContext display, Level level,
            ItemOwner owner, int seed) {
        // A slam model needs a non-icon display and a living owner, because both samples are taken
        // from that entity.
        if (HisouSwordItem.isHisouSword(original)
                && !broom$icon(display)
                && owner != null && owner.asLivingEntity() != null) {
            Minecraft c = Minecraft.getInstance();
            float delta = c.getDeltaTracker()
                .getGameTimeDeltaPartialTick(false);
            HisouReadyPose.Sample ready = HisouReadyPose.sample(
                owner.asLivingEntity(), delta);
            // Swaps when a slam is in progress, or when the ready pose uses this display for the
            // owner's main arm.
            if (HisouSlamClient.sample(
                    owner.asLivingEntity(), delta) != null || (ready != null
                    && HisouReadyPose.usesDisplay(
                        ready, owner.asLivingEntity().getMainArm(), display))) {
                // Works on a copy, so the stack passed in keeps its own model component.
                ItemStack copy = original.copy();
                copy.set(DataComponents.ITEM_MODEL, SyrevelRelics.id(
                    original.is(ModItems.HISOU_SWORD_REVISED)
                        ? "hisou_sword_revised_slam"
                        : "hisou_sword_slam"));
                return copy;
            }
        }
        // Any other item, or a broom without a living owner, is returned unchanged.
        if (!MagicBroomItem.isBroom(original)
                || !(owner instanceof LivingEntity holder)) {
            return original;
        }
        if (broom$icon(display)) return original;

        Identifier model = original.get(DataComponents.ITEM_MODEL);
        // A stack whose model is already syrevel-relics magic_broom_combat, or any
        // magic_broom_flex_ path, keeps that model.
        if (model != null
                && model.getNamespace().equals("syrevel-relics")
                && (model.getPath().equals("magic_broom_combat")
                    || model.getPath().startsWith(
                        "magic_broom_flex_"))) {
            return original;
        }

        int bend = BroomPlayerAnimation.bendIndex(holder);
        // A bend index of 0 means no flex model. The broom then either keeps its model or, while
        // articulated, takes a neutral one.
        if (bend == 0) {
            if (holder instanceof Avatar avatar) {
                Minecraft c = Minecraft.getInstance();
                BroomPlayerAnimation.Sample sample =
                    BroomPlayerAnimation.capture(avatar,
                        c.getDeltaTracker()
                            .getGameTimeDeltaPartialTick(false));
                // While the pose is still articulated, use a neutral
                // broom model instead of the original one.
                if (sample != null
                        && BroomPlayerAnimation.articulated(sample)) {
                    ItemStack neutral = original.copy();
                    // Only a first-person hand with move 14 or 9 gets the first-person model. For
                    // example, third person right hand with move 14 gets magic_broom_combat.
                    boolean first = display
                        == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                        || display == ItemDisplayContext
                            .FIRST_PERSON_RIGHT_HAND;
                    boolean forward = sample.move() == 14
                        || sample.move() == 9;
                    neutral.set(DataComponents.ITEM_MODEL,
                        SyrevelRelics.id(first && forward
                            ? "magic_broom_first_person"
                            : "magic_broom_combat"));
                    return neutral;
                }
            }
            return original;
        }

        ItemStack copy = original.copy();
        // The model path is the bend plus 24. For example, bend 3 selects magic_broom_flex_27.
        copy.set(DataComponents.ITEM_MODEL,
            SyrevelRelics.id("magic_broom_flex_" + (bend + 24)));
        return copy;
    }

    /**
     * Records the effect snapshots on the render state once the item model
     * has been resolved.
     */
    @Inject(method = "updateForTopItem", at = @At("RETURN"))
    private void broom$aura(ItemStackRenderState state,
            ItemStack stack, ItemDisplayContext display,
            Level level, ItemOwner owner, int seed,
            CallbackInfo ci) {
        if (state instanceof HisouBladeFlames.Access flames) {
            // Only GUI and ground are excluded here, so fixed displays still get flames, unlike
            // the icon check.
            if (HisouSwordItem.isHisouSword(stack)
                    && display != ItemDisplayContext.GUI
                    && display != ItemDisplayContext.GROUND) {
                Minecraft c = Minecraft.getInstance();
                // Time is in ticks. Without a level, nanoTime divided by 50,000,000 gives 20 units
                // per second, so one second of 1e9 ns becomes 20.
                double time = level == null
                    ? System.nanoTime() / 50_000_000.0
                    : level.getGameTime()
                        + c.getDeltaTracker()
                            .getGameTimeDeltaPartialTick(false);
                flames.hisou$flames(new HisouBladeFlames.Snapshot(
                    owner == null ? null : owner.asLivingEntity(),
                    display, time, stack.is(ModItems.HISOU_SWORD_REVISED)));
                // Marks the state animated and adds the whole-tick part of time to its identity.
                // For example, a time of 1200.6 adds 1200.
                state.setAnimated();
                state.appendModelIdentityElement((long) time);
            } else {
                flames.hisou$flames(null);
            }
        }
        if (state instanceof HakkeroSmoke.Access smoke) {
            LivingEntity holder =
                owner == null ? null : owner.asLivingEntity();
            // Smoke is recorded only for a hakkero held by a Player. Its flag is true only when
            // the beam is active and the use item is this exact stack instance, compared by
            // reference.
            smoke.hakkero$held(HakkeroBeam.isHakkero(stack)
                    && holder instanceof Player player
                ? new HakkeroSmoke.Snapshot(player, display,
                    HakkeroBeam.active(player)
                        && player.getUseItem() == stack)
                : null);
        }
        if (state instanceof BroomSurfaceGlint.Access glint) {
            glint.broom$glint(MagicBroomItem.isBroom(stack)
                && stack.hasFoil());
        }
        if (state instanceof BroomLantern.Access lantern) {
            Minecraft client = Minecraft.getInstance();
            LivingEntity entity =
                owner == null ? null : owner.asLivingEntity();
            // Unlike the flame time, the lantern time falls back to 0 when there is no level.
            double time = level == null ? 0.0
                : level.getGameTime() + client
                    .getDeltaTracker()
                    .getGameTimeDeltaPartialTick(false);
            // The snapshot also carries the render seed and the level's identity hash.
            lantern.broom$lantern(
                stack.is(ModItems.LANTERN_BROOM)
                    && !broom$icon(display)
                ? new BroomLantern.Snapshot(
                    entity, display, seed,
                    System.identityHashCode(level),
                    BroomHeavyGrip.selectedBend(stack, entity),
                    time)
                : null);
        }
        if (state instanceof BroomAura.Access access) {
            boolean broom = MagicBroomItem.isBroom(stack);
            // The floor is 12 for the lantern broom, 10 for other brooms and 0 otherwise. It is
            // set before the icon check, so icon displays are lit too.
            access.broom$lightFloor(!broom ? 0
                : stack.is(ModItems.LANTERN_BROOM) ? 12 : 10);
            // Clears the aura for icons, non-brooms and non-living owners. The return is safe
            // because this is the last block.
            if (broom$icon(display)
                    || !broom
                    || !(owner instanceof LivingEntity holder)) {
                access.broom$aura(null);
                return;
            }

            Minecraft c = Minecraft.getInstance();
            // Takes game time from the holder's level rather than the level parameter, which may
            // be null.
            double time = holder.level().getGameTime()
                + c.getDeltaTracker()
                    .getGameTimeDeltaPartialTick(false);
            access.broom$aura(new BroomAura.Snapshot(holder,
                display,
                BroomPlayerAnimation.glowStages(holder),
                BroomPlayerAnimation.magicGlow(holder),
                BroomHeavyGrip.selectedBend(stack, holder),
                time, stack.hasFoil()));
        }
    }
}
