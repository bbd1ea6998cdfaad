/*
 * Tests the magic broom's skills with the player and keys of the game booted by StandInLauncher.
 * It covers the airborne attack that dives, slams a target and locks further dives until recovery
 * ends, and the jump boost while riding with its mana cost and cooldown. It also covers the crash
 * into a wall, with its damage, dropped item and cooldown, and the sprint-plus-use dash. Each test
 * places the player near the world's respawn point, drives input through Keys and KeyMapping, and
 * advances with game.tick(). Its finally block then restores position, motion, held item, mana,
 * cooldowns and placed blocks.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.client.BroomEffectLights;
import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.entity.RideableBroomEntity;
import com.syrevel.relics.skill.BroomCombat;
import com.syrevel.relics.skill.BroomDash;
import com.syrevel.relics.skill.BroomMagic;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class MagicBroomTest {
    /**
     * Set per test instance from boot(false), so every test reads its player and world through
     * these two fields.
     */
    private final StandInLauncher game = StandInLauncher.boot(false);
    private final ServerPlayer player = game.player();

    /** The use key with the crosshair on a broom put at eye height just ahead (the player faces +Z): the right-click mounts it. */
    private RideableBroomEntity mountBroomAhead() {
        var broom = new RideableBroomEntity(ModEntities.RIDEABLE_BROOM, game.overworld());
        // One block up and one block ahead on +Z puts the broom at about eye height in front of a
        // player facing +Z, where the use key's crosshair finds it.
        broom.setPos(player.getX(), player.getY() + 1.0, player.getZ() + 1.0);
        // The broom entity is given a magic broom stack, the item a crash drops later.
        broom.setBroom(new ItemStack(ModItems.MAGIC_BROOM));
        game.overworld().addFreshEntity(broom);
        // Keys.click(1) is the use key. The caller checks player.getVehicle() to confirm the
        // mount.
        Keys.click(1);
        return broom;
    }

    /** The jump key pressed once: riding a broom, the client sends its boost. */
    private void jump() {
        // The key is held through one tick so the client sees the press, then released so later
        // ticks do not send it again.
        KeyMapping.set(InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, true);
        game.tick();
        KeyMapping.set(InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, false);
    }

    @Test
    void anAirbornePressSlamsATargetAheadSendsItsRippleThenLocksForTheSlamRecovery() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        // The ground state is saved because the test forces the player airborne, and the finally
        // block restores it.
        boolean wasOnGround = player.onGround();
        player.snapTo(spawn.getX() + 0.5, spawn.getY() + 1, spawn.getZ() + 0.5, 0.0F, 0.0F); // facing +Z, a block up
        // Clearing onGround makes the attack key count as an airborne press, which starts a dive
        // instead of an ordinary swing.
        player.setOnGroundWithMovement(false, false, Vec3.ZERO);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MAGIC_BROOM));
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        zombie.setNoAi(true);
        // The zombie stands on the ground 2.5 blocks ahead, where the dive comes down.
        zombie.snapTo(player.getX(), spawn.getY(), player.getZ() + 2.5);
        level.addFreshEntity(zombie);
        try {
            game.tick(); // the broom's attributes apply
            Keys.click(0); // the attack key in the air
            assertTrue(BroomCombat.protectsFall(player), "the press starts a dive");
            // Ticks until the zombie first loses health, at most 20, so a missed slam fails the
            // assertion below instead of looping forever.
            for (int i = 0; i < 20 && zombie.getHealth() == zombie.getMaxHealth(); i++) game.tick();
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the slam hits the zombie in reach");
            assertTrue(zombie.hasEffect(MobEffects.SLOWNESS));
            assertFalse(BroomCombat.protectsFall(player), "the dive ended in the slam");

            // The tick of the slam is the base from which the recovery lock is counted.
            int slam = player.tickCount;
            game.tick(); // the client handles what it received
            // The ripple is matched at exactly 0.26 above the ground level and the flash at the
            // ground level itself, so the two effects are told apart by height.
            assertTrue(BroomEffectLights.flashes(game.client().level).values().stream().anyMatch(light -> light.position().y() == spawn.getY() + 0.26),
                    "the slam's ripple reaches the client, which flashes where it hit the ground");
            assertTrue(BroomEffectLights.flashes(game.client().level).values().stream().anyMatch(light -> light.position().y() == spawn.getY()),
                    "the slam's flash particle is made on the client, lighting the point it hit");
            int lock = 17 + 8; // the broom's attack speed 1.2 gives a 17-tick cycle; an uncharged slam recovers 8 more
            while (player.tickCount < slam + lock - 2) game.tick();
            // The slam left the player on the ground, so they are lifted 3 blocks and set airborne
            // again, so that only the recovery lock decides whether a press dives.
            player.snapTo(player.getX(), spawn.getY() + 3, player.getZ()); // landed from the slam: up in the air again
            player.setOnGroundWithMovement(false, false, Vec3.ZERO);
            Keys.click(0);
            assertFalse(BroomCombat.protectsFall(player), "one tick before the recovery ends a press does nothing");
            Keys.click(0);
            assertTrue(BroomCombat.protectsFall(player), "once the recovery ends a press dives again");
            assertEquals(List.of(), game.failures());
        } finally {
            zombie.discard();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            game.tick(); // the dive is cancelled without its broom
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            player.setDeltaMovement(Vec3.ZERO);
            player.setOnGroundWithMovement(wasOnGround, false, Vec3.ZERO);
        }
    }

    @Test
    void theJumpWhileRidingBoostsTheBroomOncePerCooldown() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        // Four blocks up gives the broom room to fly after mounting, facing +Z.
        player.snapTo(spawn.getX() + 0.5, spawn.getY() + 4, spawn.getZ() + 0.5, 0.0F, 0.0F); // facing +Z
        var broom = mountBroomAhead();
        try {
            assertSame(broom, player.getVehicle(), "a right-click mounts the broom");
            // Forward is held through the client's options so the broom accelerates while the
            // boost is measured.
            game.client().options.keyUp.setDown(true); // forward held
            // A known mana value makes the 70-point cost an exact subtraction.
            BroomMagic.setMana(player, 1000);
            jump();
            game.tick(); // the server takes the boost
            assertEquals(1000 - 70, BroomMagic.mana(player), "the boost costs 70 mana");
            double fastest = 0;
            // The top speed over 12 ticks is kept, because the boost's peak may fall on any of
            // them.
            for (int i = 0; i < 12; i++) {
                game.tick();
                fastest = Math.max(fastest, broom.getDeltaMovement().length());
            }
            assertTrue(fastest > RideableBroomEntity.MAX_SPEED, "the boosted broom passes its normal top speed: " + fastest);

            // Read just before the second jump, so only what that jump and its tick spend is
            // compared with the 70 a boost costs.
            int before = BroomMagic.mana(player);
            jump();
            game.tick();
            assertTrue(before - BroomMagic.mana(player) < 70, "a second boost inside the cooldown costs nothing");
            assertEquals(List.of(), game.failures());
        } finally {
            game.client().options.keyUp.setDown(false);
            player.stopRiding();
            broom.discard();
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            player.setDeltaMovement(Vec3.ZERO);
            BroomMagic.setMana(player, 1000);
        }
    }

    @Test
    void aBroomFlownIntoAWallCrashesAndTheBroomItDropsGoesOnCooldownByItsInventoryTick() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        // Three blocks up and far along X from spawn, facing +Z, with room for the wall.
        player.snapTo(spawn.getX() + 3800.5, spawn.getY() + 3, spawn.getZ() + 0.5, 0.0F, 0.0F); // facing +Z, up in the air
        // A stone wall 7 blocks wide (x -3 to 3) and 8 tall (y -3 to 4), 25 blocks ahead on +Z, in
        // the broom's path. betweenClosed includes both corners, so 56 blocks are set.
        var wall = BlockPos.betweenClosed(player.blockPosition().offset(-3, -3, 25), player.blockPosition().offset(3, 4, 25));
        wall.forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));
        var broom = mountBroomAhead();
        try {
            assertSame(broom, player.getVehicle(), "a right-click mounts the broom");
            game.client().options.keyUp.setDown(true); // forward held
            game.tick();
            // The health is read before the boost, so the drop can be compared with the crash
            // damage the combat tracker records.
            float health = player.getHealth();
            jump(); // the jump while riding boosts the broom
            // Ticks until the broom entity is removed by the crash, at most 40, so a broom that
            // never reaches the wall fails instead of hanging.
            for (int i = 0; i < 40 && !broom.isRemoved(); i++) game.tick();
            assertTrue(broom.isRemoved(), "the broom crashed into the wall");
            assertFalse(player.isPassenger(), "the crash throws the rider off");
            var hurt = player.getCombatTracker().entries().stream().filter(e -> e.source().is(DamageTypes.FLY_INTO_WALL)).toList();
            assertEquals(1, hurt.size(), "the crash hurts its rider as flying into a wall");
            // The 1e-6 tolerance allows for float rounding between the health difference and the
            // recorded damage.
            assertEquals(health - player.getHealth(), hurt.getFirst().damage(), 1e-6, "the rider's health fell by the crash's damage");
            assertTrue(hurt.getFirst().damage() > 9.6F, "more than the 9.6 a crash does at its threshold: " + hurt.getFirst().damage());
            // Looks for magic broom item entities within 3 blocks of the removed broom's box,
            // where the crash drops it.
            var drops = level.getEntitiesOfClass(ItemEntity.class, broom.getBoundingBox().inflate(3.0), item -> item.getItem().is(ModItems.MAGIC_BROOM));
            assertEquals(1, drops.size(), "the crashed broom drops as an item");
            // The stack is copied before its item entity is discarded, so the test keeps the
            // crashed broom's data to put in the inventory.
            var crashed = drops.getFirst().getItem().copy();
            drops.getFirst().discard();

            player.getCooldowns().removeCooldown(player.getCooldowns().getCooldownGroup(crashed)); // the crash's own cooldown is gone, as after a relog
            // Slot 20 is in the main inventory, off the hotbar, so the cooldown comes from the
            // inventory tick and not from holding the broom.
            player.getInventory().setItem(20, crashed);
            // One tick runs the inventory tick on the crashed broom.
            game.tick();
            assertTrue(player.getCooldowns().isOnCooldown(crashed), "the crashed broom in the inventory puts it on cooldown");
            assertEquals(List.of(), game.failures());
        } finally {
            game.client().options.keyUp.setDown(false);
            player.stopRiding();
            broom.discard();
            player.getInventory().setItem(20, ItemStack.EMPTY);
            wall.forEach(pos -> level.removeBlock(pos, false));
            // The cooldowns of both broom kinds are cleared, so no later test finds either broom
            // still cooling down.
            player.getCooldowns().removeCooldown(player.getCooldowns().getCooldownGroup(new ItemStack(ModItems.MAGIC_BROOM)));
            player.getCooldowns().removeCooldown(player.getCooldowns().getCooldownGroup(new ItemStack(ModItems.LANTERN_BROOM)));
            player.setHealth(player.getMaxHealth());
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            player.setDeltaMovement(Vec3.ZERO);
            for (int i = 0; i < 60; i++) game.tick(); // a rider thrown off boards again only after 60 ticks
        }
    }

    @Test
    void sprintingWithForwardHeldThenPressingUseStartsTheBroomDash() {
        var keys = InputConstants.Type.KEYSYM;
        var spawn = game.overworld().getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MAGIC_BROOM));
        BroomMagic.setMana(player, 1000);
        // The broom's starting mode is kept. If it was not magic, the mode key switches it before
        // the test and back afterwards.
        boolean wasMagic = BroomMagic.magic(player);
        Runnable modeKey = () -> { // G switches the held broom's mode, past its 5-tick debounce
            for (int i = 0; i < 6; i++) game.tick();
            KeyMapping.click(keys, InputConstants.KEY_G);
            game.tick();
            game.tick();
        };
        try {
            if (!wasMagic) modeKey.run();
            KeyMapping.set(keys, 87, true); // forward
            KeyMapping.set(keys, 341, true); // sprint
            for (int i = 0; i < 3; i++) game.tick();
            assertTrue(game.client().player.isSprinting(), "the sprint key with forward held sprints");
            KeyMapping.set(InputConstants.Type.MOUSE, 1, true); // use
            // Two ticks: the client sends the use press, and the server starts the dash and the
            // cooldown.
            game.tick();
            game.tick();
            assertTrue(BroomDash.active(player), "sprint + use starts the dash");
            assertTrue(player.getCooldowns().isOnCooldown(player.getMainHandItem()), "the dash puts the broom on cooldown");
            assertEquals(List.of(), game.failures());
        } finally {
            KeyMapping.set(InputConstants.Type.MOUSE, 1, false);
            KeyMapping.set(keys, 87, false);
            KeyMapping.set(keys, 341, false);
            for (int i = 0; i < BroomDash.DASH_TICKS; i++) game.tick(); // the dash and its cooldown run out
            // Switches the mode back only when the test switched it, after the dash has run out.
            if (!wasMagic) modeKey.run();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            player.setDeltaMovement(Vec3.ZERO);
            BroomMagic.setMana(player, 1000);
            game.tick();
        }
    }
}
