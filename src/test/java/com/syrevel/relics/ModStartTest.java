package com.syrevel.relics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.network.BroomFlightPayload;
import com.syrevel.relics.network.CelestialSkyPayload;
import com.syrevel.relics.network.FlightBoostPayload;
import com.syrevel.relics.network.GodPunishmentPayload;
import com.syrevel.relics.network.SanaeKujiPayload;

import java.util.List;

import net.fabricmc.fabric.impl.networking.PayloadChannels;
import net.fabricmc.loader.impl.StandInLauncher;
import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void modStartsAndRegistersEachPayloadTypeInItsDirection() {
        var game = StandInLauncher.boot(false);
        for (int i = 0; i < 20; i++) game.tick();
        assertEquals(List.of(), game.failures());
        for (var id : List.of(BroomFlightPayload.ID, CelestialSkyPayload.ID, SanaeKujiPayload.ID)) {
            assertTrue(PayloadChannels.CLIENTBOUND.types().contains(id.id()), id.id() + " clientbound");
            assertTrue(!PayloadChannels.SERVERBOUND.types().contains(id.id()), id.id() + " not serverbound");
        }
        for (var id : List.of(FlightBoostPayload.ID, GodPunishmentPayload.ID)) {
            assertTrue(PayloadChannels.SERVERBOUND.types().contains(id.id()), id.id() + " serverbound");
        }
    }
}
