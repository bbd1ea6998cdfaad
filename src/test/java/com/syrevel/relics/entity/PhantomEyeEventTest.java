/*
 * Uses a phantom eye at the overworld spawn and checks the event's messages and that a second use
 * is refused. It also checks that no phantoms come by day, and that a night round brings at most
 * four event phantoms aimed at the player within set distances. Cleanup discards the phantoms with
 * their riders and moves time past the event's end.
 */
package com.syrevel.relics.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.skill.PhantomEyeEvent;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class PhantomEyeEventTest {
    @Test
    void aPhantomEyeCallsEventPhantomsOnThePlayerAtNight() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F); // nothing under the crosshair
        // The start of the current day: floorMod keeps it right for any day time, e.g. 30500 gives
        // 30500 - 6500 = 24000, and the +1000 makes it morning.
        long day = level.getDayTime() - Math.floorMod(level.getDayTime(), 24000L);
        level.setDayTime(day + 1000);
        // Two eyes, so the refused second use can show the count staying at 1.
        var eyes = new ItemStack(ModItems.PHANTOM_EYE, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, eyes);
        var sent = player.connection.sentPackets();
        int before = sent.size();

        Keys.click(1); // the use key
        assertEquals(1, eyes.getCount());
        assertTrue(PhantomEyeEvent.active(player));
        Keys.click(1);
        assertEquals(1, eyes.getCount(), "one event at a time");
        // System chat lines sent since the first use, in order.
        var told = sent.subList(before, sent.size()).stream().filter(p -> p instanceof ClientboundSystemChatPacket)
                .map(p -> ((ClientboundSystemChatPacket) p).content().getString()).toList();
        assertEquals(List.of("Phantoms will hunt you from the sky tonight", "The Phantom Eye is already watching over you"), told);

        // Nothing comes by day, even once the first interval is over; at night phantoms come for the player.
        List<Phantom> phantoms = List.of();
        // 1100 ticks of day; nothing may come within 96 blocks.
        for (int i = 0; i < 1100; i++) game.tick();
        assertTrue(level.getEntitiesOfClass(Phantom.class, player.getBoundingBox().inflate(96)).isEmpty());
        // Tick 14000 of the day is night; phantoms are polled for up to 5000 ticks.
        level.setDayTime(day + 14000);
        for (int i = 0; i < 5000 && phantoms.isEmpty(); i++) {
            game.tick();
            phantoms = level.getEntitiesOfClass(Phantom.class, player.getBoundingBox().inflate(96));
        }
        assertFalse(phantoms.isEmpty(), "a night round spawned phantoms");
        assertTrue(phantoms.size() <= 4);
        for (Phantom phantom : phantoms) {
            assertTrue(phantom instanceof StrayPhantomEntity || phantom instanceof B2PhantomEntity || phantom instanceof ChargingPhantomEntity);
            assertSame(player, phantom.getTarget());
            double dx = phantom.getX() - player.getX(), dz = phantom.getZ() - player.getZ();
            double away = Math.sqrt(dx * dx + dz * dz), above = phantom.getY() - player.getY();
            // The bounds allow one block beyond the message's 24..40 on each side horizontally and
            // beyond 24 vertically.
            assertTrue(away >= 23 && away <= 41 && above >= 12 && above <= 25, "24..40 blocks out and 12..24 up: " + away + ", " + above);
        }
        assertEquals(List.of(), game.failures());

        for (Phantom phantom : phantoms) {
            // Riders are discarded along with their phantoms.
            phantom.getPassengers().forEach(Entity::discard);
            phantom.discard();
        }
        level.setDayTime(day + 3 * 24000 + 1000); // the morning after the event's second night: it is over
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }
}
