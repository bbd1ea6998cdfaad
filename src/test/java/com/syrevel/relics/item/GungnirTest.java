/*
 * Checks the Gungnir spear: a sneaking hold throws it at a zombie, a melee hit adds origin thunder
 * damage, and the thrown spear is drawn at the same length at any heading. spears scans every
 * entity for live thrown spears, and holdUse holds and releases the use key through the client's
 * KeyMapping. Each test removes what it spawned and empties the player's hand in finally.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.GungnirEntity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class GungnirTest {
    /** Every live thrown spear; a fresh spear's box still sits where it was made, so boxes can't find it. */
    private static List<GungnirEntity> spears(ServerLevel level) {
        var found = new ArrayList<GungnirEntity>();
        // Scans all entities instead of searching boxes, and skips removed spears, so a discarded
        // spear is never counted.
        for (var entity : level.getAllEntities()) if (entity instanceof GungnirEntity spear && !spear.isRemoved()) found.add(spear);
        return found;
    }

    /** Holds the use key down for the given client ticks, then lets it go; the server has handled the release after the last tick. */
    private static void holdUse(StandInLauncher game, int ticks) {
        // click counts a press and set holds the button down, so the use starts as it would from a
        // real mouse press.
        KeyMapping.click(InputConstants.Type.MOUSE, 1);
        KeyMapping.set(InputConstants.Type.MOUSE, 1, true);
        for (int i = 0; i < ticks; i++) game.tick();
        KeyMapping.set(InputConstants.Type.MOUSE, 1, false);
        // Two ticks after the release carry it to the server and let the server act on it.
        game.tick();
        game.tick();
    }

    @Test
    void aSneakingHoldThrowsTheSpearItselfWhichFliesToItsTarget() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F); // facing +Z
        var spear = new ItemStack(ModItems.GUNGNIR);
        player.setItemInHand(InteractionHand.MAIN_HAND, spear);
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        zombie.setNoAi(true);
        // A zombie with no AI stands 9 blocks straight ahead along +Z.
        zombie.snapTo(player.getX(), player.getY(), player.getZ() + 9);
        level.addFreshEntity(zombie);
        try {
            // The throw happens only while sneaking, so sneak is on before both holds.
            Keys.sneak(true);
            // A hold under 3 ticks is a misclick: nothing is thrown.
            holdUse(game, 2);
            // After the 2-tick hold no spear exists and the stack still has its one item.
            assertEquals(List.of(), spears(level));
            assertEquals(1, spear.getCount());

            holdUse(game, 5);
            assertTrue(player.getMainHandItem().isEmpty(), "the thrown spear leaves the hand");
            // getFirst fails the test if no spear was thrown.
            var thrown = spears(level).getFirst();
            assertSame(player, thrown.getOwner());
            // Pickup is allowed and the pickup stack is a Gungnir, so the thrown spear can be
            // picked up again.
            assertEquals(AbstractArrow.Pickup.ALLOWED, thrown.pickup);
            assertTrue(thrown.getPickupItemStackOrigin().is(ModItems.GUNGNIR));
            // More than 4 blocks ahead after the release, so the spear has already moved forward.
            assertTrue(thrown.getZ() > player.getZ() + 4, "the spear flies forward");
            // The next tick it reaches the zombie: 25 plus 3% of its 20 health as origin thunder, and Slowness IV.
            game.tick();
            assertTrue(zombie.isDeadOrDying(), "25.6 damage kills a zombie");
            // Amplifier 3 shows the spear's hit gave Slowness.
            assertEquals(3, zombie.getEffect(MobEffects.SLOWNESS).getAmplifier());
            assertEquals(List.of(), game.failures());
        } finally {
            spears(level).forEach(GungnirEntity::discard);
            zombie.discard();
            Keys.sneak(false);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    @Test
    void aMeleeHitAddsOriginThunder() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F); // facing +Z
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUNGNIR));
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        zombie.setNoAi(true);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0); // lives through the swing to take the thunder
        zombie.setHealth(100.0F);
        zombie.snapTo(player.getX(), player.getY(), player.getZ() + 2);
        level.addFreshEntity(zombie);
        try {
            for (int i = 0; i < 20; i++) game.tick(); // a full swing
            Keys.click(0);
            // Searches every combat entry the zombie recorded for a hit with the origin thunder
            // damage type.
            assertTrue(zombie.getCombatTracker().entries().stream().anyMatch(e -> e.source().is(SyrevelRelics.ORIGIN_THUNDER)));
            assertEquals(List.of(), game.failures());
        } finally {
            zombie.discard();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    void aSpearThrownAslantIsDrawnAsLongAsOneThrownStraight() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        // Built directly, without throwing, so the test controls the spear's heading.
        var thrown = new GungnirEntity(level, player, new ItemStack(ModItems.GUNGNIR));
        // A yaw of 45 points the spear diagonally between the axes, 4 blocks ahead and one block
        // above the player's feet.
        thrown.snapTo(player.getX(), player.getY() + 1, player.getZ() + 4, 45.0F, 0.0F);
        // No gravity keeps the spear from falling while it waits for the client.
        thrown.setNoGravity(true);
        level.addFreshEntity(thrown);
        try {
            // One tick sends the spear to the client, whose own copy is the one rendered.
            game.tick();
            var ours = game.client().level.getEntity(thrown.getId());
            EntityRenderer renderer = game.client().getEntityRenderDispatcher().getRenderer(ours);
            var poses = new ArrayList<Matrix4f>();
            // Copies the pose matrix of every model the renderer submits, so the spear's transform
            // can be measured afterward.
            var collection = new SubmitNodeCollection() {
                @Override
                public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
                                            int overlayCoords, int tintColor, TextureAtlasSprite sprite, int outlineColor,
                                            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
                    poses.add(new Matrix4f(poseStack.last().pose()));
                }
            };
            // Every render order leads to the same capturing collection.
            var storage = new SubmitNodeStorage() {
                @Override
                public SubmitNodeCollection order(int order) {
                    return collection;
                }
            };
            // Renders the client's copy at a partial tick of 1.0 with an identity pose stack, so
            // the captured pose is the renderer's own transform.
            renderer.submit(renderer.createRenderState(ours, 1.0F), new PoseStack(), storage, new CameraRenderState());
            // The model's Y runs along the spear: 1.7 long at any heading, 1.445 across.
            var pose = poses.getFirst();
            // Transforming the model's unit Y axis measures how long the spear is drawn; it stays
            // 1.7 at a 45-degree heading as at any other.
            assertEquals(1.7F, pose.transformDirection(new Vector3f(0.0F, 1.0F, 0.0F)).length(), 1.0E-4F);
            assertEquals(1.445F, pose.transformDirection(new Vector3f(1.0F, 0.0F, 0.0F)).length(), 1.0E-4F);
            assertEquals(List.of(), game.failures());
        } finally {
            // Discarded even when an assertion fails, so the spear does not stay in the level.
            thrown.discard();
        }
    }
}
