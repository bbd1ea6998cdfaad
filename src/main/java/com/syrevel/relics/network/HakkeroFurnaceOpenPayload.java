/*
 * Network payload that names a menu id and a slot index for opening the hakkero furnace, with both
 * sent as varints. Its codec is typed on FriendlyByteBuf, so unlike the RegistryFriendlyByteBuf
 * codecs it needs no registry access.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record HakkeroFurnaceOpenPayload(int menuId, int slot) implements CustomPacketPayload {
    public static final Type<HakkeroFurnaceOpenPayload> ID = new Type<>(SyrevelRelics.id("open_hakkero_furnace"));
    public static final StreamCodec<FriendlyByteBuf, HakkeroFurnaceOpenPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, HakkeroFurnaceOpenPayload::menuId,
            ByteBufCodecs.VAR_INT, HakkeroFurnaceOpenPayload::slot,
            HakkeroFurnaceOpenPayload::new);

    @Override
    public Type<HakkeroFurnaceOpenPayload> type() {
        return ID;
    }
}
