/*
 * Round-trips one sample of each listed network payload through its stream codec into a fresh
 * buffer and back. It fails if decoding leaves unread bytes or the decoded copy does not equal the
 * original. The samples include negative and fractional coordinates, a large Z, negative ints and
 * longs, and Long.MIN_VALUE, so signed and wide encodings are exercised.
 */
package com.syrevel.relics.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import io.netty.buffer.Unpooled;
import java.util.UUID;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static <T> T roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T payload) {
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        T copy = codec.decode(buf);
        // Leftover bytes mean the encoder wrote more than the decoder read, which an equality
        // check alone would not catch.
        assertFalse(buf.isReadable(), "bytes left after " + payload);
        return copy;
    }

    private static <T> void same(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T payload) {
        // The comparison uses the payload's own equals, so the check is only as strict as that
        // method.
        assertEquals(payload, roundTrip(codec, payload));
    }

    @Test
    void everyPayloadSurvivesItsCodec() {
        // This vector has fractional, negative and large components, and several payloads below
        // reuse it.
        var pos = new Vec3(1.5, -64.25, 3e7);
        same(BroomFlightPayload.CODEC, new BroomFlightPayload(7, -1L, pos, 91.5F));
        same(BroomGlowPayload.CODEC, new BroomGlowPayload(3, 4, true));
        same(BroomInputPayload.CODEC, new BroomInputPayload(9));
        same(BroomManaPayload.CODEC, new BroomManaPayload(250, true, 2));
        same(BroomMotionPayload.CODEC, new BroomMotionPayload(5, 14, 3));
        same(BroomRipplePayload.CODEC, new BroomRipplePayload(1.0, 2.0, 3.0, 4));
        same(CelestialBossBarPayload.CODEC, new CelestialBossBarPayload(UUID.randomUUID(), true, false));
        same(CelestialSkyPayload.CODEC, new CelestialSkyPayload(1200));
        same(CelestialTravelPayload.CODEC, new CelestialTravelPayload(true));
        // FlightBoostPayload is checked only for the type it decodes to, not by equals.
        assertInstanceOf(FlightBoostPayload.class, roundTrip(FlightBoostPayload.CODEC, new FlightBoostPayload()));
        same(GodPunishmentPayload.CODEC, new GodPunishmentPayload());
        same(SpikeModePayload.CODEC, new SpikeModePayload());
        same(HakkeroFurnaceOpenPayload.CODEC, new HakkeroFurnaceOpenPayload(12, 3));
        same(HakkeroHitPayload.CODEC, new HakkeroHitPayload(42, 1.0, 2.0, 3.0, 0.6F, 1.8F));
        // Long.MIN_VALUE is the most negative long, so a sign or width error in the field's
        // encoding would show here.
        same(HisouLaunchPayload.CODEC, new HisouLaunchPayload(8, true, Long.MIN_VALUE));
        same(HisouQiHitPayload.CODEC, new HisouQiHitPayload(2, 1, 1.0, 2.0, 3.0, 0.5F, 0.5F, false));
        same(HisouRitualImpulsePayload.CODEC, new HisouRitualImpulsePayload(pos, 99L));
        same(HisouRitualLandingPayload.CODEC, new HisouRitualLandingPayload(pos, 100L));
        same(HisouScarletSoundPayload.CODEC, new HisouScarletSoundPayload(4, 2, 77L, 10, 1.0, 2.0, 3.0));
        same(HisouSlamPayload.CODEC, new HisouSlamPayload(4, 1, true, -45.0F, 1.0, 2.0, 3.0, -5L, 6));
        same(HisouTemperamentPayload.CODEC, new HisouTemperamentPayload(35));
        // The direction vector is narrowed to float on the wire, so it is chosen float-exact here.
        same(SanaeEffectPayload.CODEC, new SanaeEffectPayload(SanaeEffectPayload.Kind.FALL_IMPACT, pos,
                new Vec3(0.5, -0.25, 1.0), 2.0F, 0xFFAA00, -3));
        same(SanaeKujiPayload.CODEC, new SanaeKujiPayload(SanaeKujiPayload.Kind.END, 3, 10L, 20L, pos, 30.0F, 4.0F));
    }
}
