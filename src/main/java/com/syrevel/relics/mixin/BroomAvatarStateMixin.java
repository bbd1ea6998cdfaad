/*
 * Adds four per-frame fields to the player render state. BroomAvatarRendererMixin writes them
 * during extraction and reads the broom pose back in setupRotations. Each setter overwrites the
 * previous frame's value, null included.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.BroomPlayerAnimation;
import com.syrevel.relics.client.HisouReadyPose;
import com.syrevel.relics.client.HisouSlamClient;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(AvatarRenderState.class)
public abstract class BroomAvatarStateMixin
        implements BroomPlayerAnimation.Access,
        HisouSlamClient.Access,
        HisouReadyPose.Access {
    /**
     * Null when no ready pose was sampled this frame.
     */
    @Unique
    private HisouReadyPose.Sample hisou$ready;

    /**
     * Null when no slam is in progress this frame.
     */
    @Unique
    private HisouSlamClient.Sample hisou$slam;

    /**
     * Read by the barrel-roll hook. Null skips the roll.
     */
    @Unique
    private BroomPlayerAnimation.Sample broom$pose;

    /**
     * Stays false until the renderer's extraction hook sets it.
     */
    @Unique
    private boolean broom$sprinting;

    @Override
    public HisouReadyPose.Sample hisou$ready() {
        return hisou$ready;
    }

    @Override
    public void hisou$ready(HisouReadyPose.Sample value) {
        hisou$ready = value;
    }

    @Override
    public HisouSlamClient.Sample hisou$slam() {
        return hisou$slam;
    }

    @Override
    public void hisou$slam(HisouSlamClient.Sample value) {
        hisou$slam = value;
    }

    @Override
    public boolean broom$isSprinting() {
        return broom$sprinting;
    }

    @Override
    public void broom$setSprinting(boolean sprinting) {
        broom$sprinting = sprinting;
    }

    @Override
    public BroomPlayerAnimation.Sample broom$getPose() {
        return broom$pose;
    }

    @Override
    public void broom$setPose(BroomPlayerAnimation.Sample pose) {
        broom$pose = pose;
    }
}
