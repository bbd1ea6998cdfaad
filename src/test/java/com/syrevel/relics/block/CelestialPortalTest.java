/*
 * Follows one player from an overworld altar into the celestial realm and back. Using a sky eye on
 * the altar turns it within 60 ticks into a north-facing portal. Walking forward into the portal
 * puts the player in the realm, where they wait invulnerable, weightless and invisible behind the
 * realm's loading screen while the temple is built. Once the wait tag is gone, the player stands
 * at the temple entrance, and the client has been sent a travel payload that shows the waiting
 * screen and one that closes it. Marking the temple's boss defeated opens a return portal at the
 * entrance, which brings the player back in front of the altar.
 */
package com.syrevel.relics.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.network.CelestialTravelPayload;
import com.syrevel.relics.worldgen.CelestialBellRitual;
import com.syrevel.relics.worldgen.CelestialRealm;
import com.syrevel.relics.worldgen.CelestialTempleState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CelestialPortalTest {
    @Test
    void aPlayerWalkingIntoTheAltarPortalWaitsForTheTempleArrivesAtItsEntranceAndReturnsOnceItIsWon() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var overworld = game.overworld();
        // Placed 48 blocks east and 48 blocks north of spawn.
        var altar = overworld.getRespawnData().pos().offset(48, 0, -48);
        overworld.setBlock(altar, SkyAltarBlocks.ALTAR.defaultBlockState(), 3);
        // The pitch aims at a point half a block up the altar from 3 blocks away, as atan2(eye
        // height - 0.5, 3) in degrees; e.g. an eye height of 1.62 gives atan2(1.12, 3), about 20.5
        // degrees down.
        float down = (float) Math.toDegrees(Math.atan2(player.getEyeHeight(Pose.STANDING) - 0.5, 3.0));
        player.snapTo(altar.getX() + 0.5, altar.getY(), altar.getZ() + 3.5, 180.0F, down); // facing north, the altar under the crosshair
        var eye = new ItemStack(ModItems.SKY_EYE);
        player.setItemInHand(InteractionHand.MAIN_HAND, eye);

        Keys.click(1); // the use key
        // The same stack object is checked, so the altar must have shrunk it to zero.
        assertTrue(eye.isEmpty(), "the altar takes the eye");
        // A fixed 60 ticks for the altar to become a portal.
        for (int i = 0; i < 60; i++) game.tick();
        var portal = overworld.getBlockState(altar);
        assertTrue(portal.is(SkyAltarBlocks.PORTAL), "the eye turns the altar into a portal");
        // Matches the north-facing yaw the player had when using the eye.
        assertEquals(Direction.NORTH, portal.getValue(BlockStateProperties.HORIZONTAL_FACING));

        // Packets are counted from here, so only this trip's travel payloads are read below.
        int sent = player.connection.sentPackets().size();
        var client = game.client();
        var realm = game.server().getLevel(CelestialRealm.WORLD);
        KeyMapping.set(InputConstants.Type.KEYSYM, 87, true); // the forward key walks the player north into the portal
        // Stops as soon as the client's level is the realm, or after 40 ticks.
        for (int i = 0; i < 40 && client.level.dimension() != CelestialRealm.WORLD; i++) game.tick();
        KeyMapping.set(InputConstants.Type.KEYSYM, 87, false);
        // The server player is already in the realm, although the temple is not yet ready, as the
        // check below confirms.
        assertSame(realm, player.level(), "the player is held in the realm while the temple is built");
        assertInstanceOf(LevelLoadingScreen.class, client.screen, "the realm's loading screen opens over the waiting screen");
        // Collects the colour of every blit in one frame drawn with the mouse at 0,0; all three
        // expected tints must be among them.
        Set<Integer> tints = new HashSet<>();
        client.renderFrame(0, 0).forEachElement(e -> {
            if (e instanceof BlitRenderState blit) tints.add(blit.color());
        });
        assertTrue(tints.containsAll(List.of(0xBEFFFFFF, 0xD1FFFFFF, 0xEBFFFFFF)), "the loading screen is drawn with the travel clouds' three layers");
        // These flags hold during the wait and are checked again once the player has arrived.
        assertTrue(player.isInvulnerable() && player.isNoGravity() && player.isInvisible());
        String key = CelestialRealm.key(overworld, altar);
        var temple = CelestialTempleState.get(game.server()).entries().get(key);
        assertFalse(temple.ready());

        // The wait lasts as long as the player carries the celestial_wait tag, checked for up to
        // 400 ticks.
        for (int i = 0; i < 400 && player.entityTags().contains("celestial_wait"); i++) game.tick();
        assertTrue(CelestialTempleState.get(game.server()).entries().get(key).ready());
        // The entrance is the block above the centre, 139 blocks north of it; the player stands at
        // its bottom centre, compared exactly.
        assertEquals(Vec3.atBottomCenterOf(temple.center().offset(0, 1, -139)), player.position(), "arrives at the temple entrance");
        assertFalse(player.isInvulnerable() || player.isNoGravity() || player.isInvisible(), "the wait's flags are undone");
        assertTrue(realm.getBlockState(temple.center().above()).is(SkyAltarBlocks.CELESTIAL_BELL), "the temple's bell is built");
        // Keeps the waiting flag of each CelestialTravelPayload sent since the count, in the order
        // sent.
        List<Boolean> travel = player.connection.sentPackets().subList(sent, player.connection.sentPackets().size()).stream()
                .filter(p -> p instanceof ClientboundCustomPayloadPacket c && c.payload() instanceof CelestialTravelPayload)
                .map(p -> ((CelestialTravelPayload) ((ClientboundCustomPayloadPacket) p).payload()).waiting()).toList();
        // Exactly two payloads, true then false: one opens the waiting screen and one closes it.
        assertEquals(List.of(true, false), travel, "the client is told to show, then close, the waiting screen");

        // Once the temple's boss has fallen, a return portal opens at the entrance and leads back to the altar.
        CelestialTempleState.get(game.server()).bossDefeated(CelestialBellRitual.bossId(key));
        // Up to 200 ticks for the return portal to open and carry the player back.
        for (int i = 0; i < 200 && player.level() == realm; i++) game.tick();
        assertTrue(realm.getBlockState(temple.center().offset(0, 1, -139)).is(SkyAltarBlocks.PORTAL));
        assertSame(overworld, player.level());
        // The player lands on the altar's centre line, 2.5 blocks south of its block corner, which
        // is two blocks in front of the altar's middle.
        assertEquals(new Vec3(altar.getX() + 0.5, altar.getY(), altar.getZ() + 2.5), player.position());
        assertEquals(List.of(), game.failures());

        // Clears the portal block that now stands where the altar was placed.
        overworld.setBlock(altar, Blocks.AIR.defaultBlockState(), 3);
        // Bounded by three seconds of wall-clock time rather than by a tick count.
        for (long end = System.nanoTime() + 3_000_000_000L; client.screen != null && System.nanoTime() < end; ) game.tick(); // the travel's 1.4 s run out
    }
}
