package com.syrevel.relics.skill;

import com.syrevel.relics.Keys;
import com.syrevel.relics.Overlay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.item.ModItems;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** In AGGRO mode the debug stick's hit picks a mob and its use on another mob sets the two on each other; in TIME mode its use freezes the game; in KILL mode its hit kills a mob in reach. */
class MobAggroDebugStickTest {
    private final StandInLauncher game = StandInLauncher.boot(false);
    private final ServerPlayer player = game.player();

    private Zombie zombie(double dx, double dz) {
        var zombie = EntityType.ZOMBIE.create(game.overworld(), EntitySpawnReason.MOB_SUMMONED);
        zombie.snapTo(player.getX() + dx, player.getY(), player.getZ() + dz, 0, 0);
        game.overworld().addFreshEntity(zombie);
        return zombie;
    }

    /** The mod's G key pressed on the client, which sends its payload at the end of its tick. */
    private void pressG() {
        KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_G);
        game.tick();
        game.tick();
    }

    @Test
    void hittingOneMobThenUsingTheStickOnAnotherMakesThemFight() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 1800.5, spawn.getY(), spawn.getZ() + 0.5, 26.565F, 0); // looking at the soldier
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MOB_AGGRO_DEBUG_STICK));
        Zombie soldier = zombie(-1, 2), foe = zombie(1, 2);
        game.tick();

        int before = player.connection.sentPackets().size();
        Keys.click(0); // the left click selects the soldier
        assertEquals(soldier.getMaxHealth(), soldier.getHealth(), "selecting is not a hit");
        assertEquals("syrevel_aggro_" + player.getStringUUID(), soldier.getTeam().getName());

        player.snapTo(player.getX(), player.getY(), player.getZ(), -26.565F, 0); // looking at the foe
        game.tick();
        Keys.click(1); // the right click goes through Fabric's UseEntityCallback on both sides
        assertEquals(List.of(soldier.getName().getString() + " joined your group (1 in the group)",
                foe.getName().getString() + " is attacked by 1 of your mobs and fights back"), Overlay.since(player, before));
        for (int i = 0; i < 5; i++) game.tick();
        assertSame(foe, soldier.getTarget());
        assertSame(soldier, foe.getTarget(), "the target fights back");
        assertNull(soldier.getTeam(), "the group is disbanded once directed");

        soldier.discard();
        foe.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(List.of(), game.failures());
    }

    @Test
    void inKillModeTheHitKillsAMobWithinTheEntityInteractionRangeOnly() {
        var spawn = game.overworld().getRespawnData().pos();
        var permissions = player.permissions();
        player.setPermissions(LevelBasedPermissionSet.ADMIN);
        player.snapTo(spawn.getX() + 2200.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MOB_AGGRO_DEBUG_STICK));
        // The G key steps aggro -> time -> kill.
        for (String mode : List.of("Mode: Time (use to freeze or unfreeze the game's ticking)", "Mode: Kill (hit an entity to execute it)")) {
            for (int i = 0; i < 6; i++) game.tick(); // past the 5-tick debounce
            int before = player.connection.sentPackets().size();
            pressG();
            assertEquals(List.of(mode), Overlay.since(player, before));
        }
        // The reach is the player's entity interaction range (64 with the stick) from the eyes to the box.
        Zombie far = zombie(0, 70);
        game.tick();
        int before = player.connection.sentPackets().size();
        Keys.click(0);
        assertEquals(far.getMaxHealth(), far.getHealth(), "out of reach nothing happens");
        Zombie near = zombie(0, 8);
        game.tick();
        Keys.click(0);
        assertTrue(near.isDeadOrDying());
        assertEquals(List.of(near.getName().getString() + " was executed"), Overlay.since(player, before));

        near.discard();
        far.discard();
        player.setPermissions(permissions);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(List.of(), game.failures());
    }

    @Test
    void inTimeModeTheUseKeyHoldsMobsAndGameTimeUntilUsedAgain() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 2400.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MOB_AGGRO_DEBUG_STICK));
        for (int i = 0; i < 6; i++) game.tick(); // past the 5-tick debounce
        pressG(); // aggro -> time
        Zombie zombie = zombie(0, 4);
        zombie.setPos(zombie.getX(), zombie.getY() + 5, zombie.getZ());
        game.tick();

        Keys.click(1); // the use key
        long time = level.getGameTime();
        double y = zombie.getY();
        for (int i = 0; i < 10; i++) game.tick();
        assertEquals(time, level.getGameTime(), "game time stands still");
        assertEquals(y, zombie.getY(), "the zombie hangs in the air");

        KeyMapping.click(InputConstants.Type.MOUSE, 1);
        for (int i = 0; i < 10; i++) game.tick();
        assertTrue(level.getGameTime() > time);
        assertTrue(zombie.getY() < y, "the zombie falls again");

        zombie.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(List.of(), game.failures());
    }
}
