/*
 * Carries a boss bar's UUID with two flags, tracked and golden, as the celestial_boss_bar custom
 * packet; the codec writes the fields in one fixed order and reads them back in that same order.
 */
package com.syrevel.relics.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * 月神 boss 条的追踪状态（是否追踪、是否为金色）。
 */
public record CelestialBossBarPayload(UUID uuid, boolean tracked, boolean golden) implements CustomPacketPayload {
    /**
     * Two-argument form for callers that don't set the golden flag, which is then sent as false.
     */
    public CelestialBossBarPayload(UUID uuid, boolean tracked) {
        this(uuid, tracked, false);
    }

    public static final CustomPacketPayload.Type<CelestialBossBarPayload> ID = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("syrevel-relics", "celestial_boss_bar"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CelestialBossBarPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public CelestialBossBarPayload decode(RegistryFriendlyByteBuf buf) {
                    // Reads must match the write order in encode: UUID, then tracked, then golden.
                    // Swapping the two boolean reads would silently exchange the flags.
                    return new CelestialBossBarPayload(buf.readUUID(), buf.readBoolean(), buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, CelestialBossBarPayload value) {
                    buf.writeUUID(value.uuid());
                    buf.writeBoolean(value.tracked());
                    buf.writeBoolean(value.golden());
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
