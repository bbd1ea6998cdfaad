/*
 * Sends one broom input action as a custom payload. The action is an int taken from ten named
 * codes, cut to a single byte on the wire and widened back to an int on decode.
 */
package com.syrevel.relics.network;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Broom player input. {@code action} is one of the constants below and is
 * sent as a single byte.
 */
public record BroomInputPayload(int action) implements CustomPacketPayload {
	/**
	 * Codes 0 to 9 are the only values with names, and each fits in one byte.
	 */
	public static final int PRESS = 0;
	public static final int RELEASE = 1;
	public static final int CANCEL = 2;
	public static final int KEEP = 3;
	public static final int FOCUS_START = 4;
	public static final int FOCUS_STOP = 5;
	public static final int DASH_START = 6;
	public static final int DASH_KEEP = 7;
	public static final int DASH_STOP = 8;
	public static final int DASH_BOOST = 9;

	public static final Type<BroomInputPayload> ID =
			new Type<>(SyrevelRelics.id("broom_input"));
	public static final StreamCodec<RegistryFriendlyByteBuf, BroomInputPayload> CODEC =
			new StreamCodec<>() {
				public BroomInputPayload decode(RegistryFriendlyByteBuf buf) {
					// readByte is signed, so only values 0 to 127 come back as sent: 9 returns as
					// 9, while 200 would return as -56.
					return new BroomInputPayload(buf.readByte());
				}

				public void encode(RegistryFriendlyByteBuf buf, BroomInputPayload p) {
					buf.writeByte(p.action());
				}
			};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
