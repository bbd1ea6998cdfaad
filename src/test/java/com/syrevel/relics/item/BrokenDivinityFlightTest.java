/*
 * Checks the boost key on a gliding player wearing the origin golden chestplate. Space is pressed
 * through the client's KeyMapping, and boosts are found as entity-motion packets the server sends
 * to this player. tapSpace presses and releases space over two ticks. motionSince collects the
 * motion vectors sent after a packet index, and jumpIntoAGlide opens a glide high above spawn.
 * land undoes the position, glide, chestplate and ground state, and both tests call it in finally.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.enchantment.ModEnchantments;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The origin golden chestplate glides; with Broken Divinity on it the boost key (space, as the jump) pushes the glide along the look. */
class BrokenDivinityFlightTest {
    private final StandInLauncher game = StandInLauncher.boot(false);
    /**
     * Read once when the test object is built; the tests never respawn, so the same server player
     * is used throughout.
     */
    private final ServerPlayer player = game.player();

    /** Taps space, the jump key and the boost key, as a player does; answers the player's motion when the press reached the server. */
    private Vec3 tapSpace() {
        // click counts a press and set holds the key down, so the game sees both a new press and a
        // held key, as with a real keystroke.
        KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE);
        KeyMapping.set(InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, true);
        // After one tick the press has reached the server, so the motion read here is the one the
        // server acted on, taken before the release.
        game.tick();
        Vec3 motion = player.getDeltaMovement();
        KeyMapping.set(InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, false);
        game.tick();
        return motion;
    }

    /**
     * Keeps only motion packets for this player's id sent after index before, in order; an empty
     * list means no boost was sent.
     */
    private List<Vec3> motionSince(int before) {
        return player.connection.sentPackets().subList(before, player.connection.sentPackets().size()).stream()
                .filter(p -> p instanceof ClientboundSetEntityMotionPacket m && m.getId() == player.getId())
                .map(p -> ((ClientboundSetEntityMotionPacket) p).getMovement()).toList();
    }

    private ItemStack chestplate(boolean brokenDivinity) {
        // The chestplate is looked up by its id; with the flag set it also gets Broken Divinity at
        // level 1.
        var stack = new ItemStack(BuiltInRegistries.ITEM.getValue(SyrevelRelics.id("origin_golden_chestplate")));
        if (brokenDivinity) stack.enchant(game.overworld().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.BROKEN_DIVINITY), 1);
        return stack;
    }

    /** Puts the player 40 blocks up, looking along +Z, and opens the glide by jumping in the air; answers the motion sent since the jump. */
    private List<Vec3> jumpIntoAGlide() {
        var spawn = game.overworld().getRespawnData().pos();
        // 40 blocks up with yaw and pitch 0, so the look is +Z and there is room to glide.
        player.snapTo(spawn.getX() + 0.5, spawn.getY() + 40, spawn.getZ() + 0.5, 0.0F, 0.0F);
        // Marks the player as airborne, so the coming jump opens the glide instead of being an
        // ordinary jump.
        player.setOnGroundWithMovement(false, false, Vec3.ZERO);
        game.tick();
        // Packets counted from here exclude anything sent while the player was placed.
        int before = player.connection.sentPackets().size();
        tapSpace();
        assertTrue(player.isFallFlying(), "a jump in the air opens the chestplate's glide");
        return motionSince(before);
    }

    private void land(boolean wasOnGround) {
        var spawn = game.overworld().getRespawnData().pos();
        // Ends the glide and removes the chestplate before putting the player back on the ground
        // at spawn.
        player.setFallFlying(false);
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0;
        // Restores the ground flag the test recorded at its start.
        player.setOnGroundWithMovement(wasOnGround, false, Vec3.ZERO);
    }

    @Test
    void theBoostKeyPushesAGlidingPlayerAlongTheLookOnlyWithBrokenDivinity() {
        // Recorded so land can put the ground flag back the way it found it.
        boolean wasOnGround = player.onGround();
        player.setItemSlot(EquipmentSlot.CHEST, chestplate(false));
        try {
            jumpIntoAGlide();
            int before = player.connection.sentPackets().size();
            tapSpace();
            // With the plain chestplate the press sends no motion packet at all.
            assertEquals(List.of(), motionSince(before), "a plain origin golden chestplate gives no boost");

            player.setItemSlot(EquipmentSlot.CHEST, chestplate(true));
            before = player.connection.sentPackets().size();
            // The motion the server held when the press arrived, which the expected boost is built
            // from.
            Vec3 motion = tapSpace();
            // Half-way from the motion to twice the look, plus a tenth of the look (+Z).
            var expected = new Vec3(motion.x * 0.5, motion.y * 0.5, motion.z * 0.5 + 1.1);
            // For example, a motion of (0, -0.2, 0.4) gives (0, -0.1, 0.5 × 0.4 + 1.1) = (0, -0.1,
            // 1.3).
            var sent = motionSince(before);
            assertEquals(1, sent.size(), "one boost");
            // Compared by distance with a tolerance of 1e-6, so rounding in the sent packet does
            // not fail the test.
            assertEquals(0.0, sent.getFirst().distanceTo(expected), 1e-6, "sent " + sent.getFirst() + " from " + motion);
            assertEquals(List.of(), game.failures());
        } finally {
            land(wasOnGround);
        }
    }

    @Test
    void boostKeyPressesOnTheGroundAreNotKeptForTheFlight() {
        boolean wasOnGround = player.onGround();
        var spawn = game.overworld().getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        // Starts on the ground at spawn with the enchanted chestplate on.
        player.setOnGroundWithMovement(true, false, Vec3.ZERO);
        player.setItemSlot(EquipmentSlot.CHEST, chestplate(true));
        try {
            for (int i = 0; i < 5; i++) { // on the ground: a jump, neither a glide nor a boost
                tapSpace();
                // Waits up to 40 ticks for each jump to land before the next press, so every press
                // happens on the ground.
                for (int t = 0; t < 40 && !player.onGround(); t++) game.tick();
            }
            assertTrue(!player.isFallFlying() && player.onGround());
            // An empty list shows that neither the ground presses nor the press that opened the
            // glide were stored and turned into a boost.
            assertEquals(List.of(), jumpIntoAGlide(), "the press that opens the glide is no boost");
            int before = player.connection.sentPackets().size();
            tapSpace();
            // After that, each press in the glide gives exactly one boost.
            assertEquals(1, motionSince(before).size(), "one press in the glide, one boost");
            assertEquals(List.of(), game.failures());
        } finally {
            land(wasOnGround);
        }
    }
}
