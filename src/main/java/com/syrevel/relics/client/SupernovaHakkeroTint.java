package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.mixin.HakkeroTintSourcesAccessor;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_10401;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_638;

/** An item tint that slowly cycles through pale hues, each channel swinging
 * around 231 with a third of a turn between them. Registered as a codec type,
 * the same way vanilla ships its own tints. */
public record SupernovaHakkeroTint(float phase) implements class_10401 {

	public static final MapCodec<SupernovaHakkeroTint> CODEC =
			Codec.FLOAT.fieldOf("phase").xmap(SupernovaHakkeroTint::new, SupernovaHakkeroTint::phase);

	/** Registers this tint type's codec. */
	public static void initialize() {
		HakkeroTintSourcesAccessor.hakkero$tints().method_65325(SyrevelRelics.id("supernova_flow"), CODEC);
	}

	@Override
	public int method_65389(class_1799 stack, class_638 level, class_1309 holder) {
		// Seconds times 0.8 rad/s gives one full colour cycle about every 7.9 s; phase shifts one
		// tint against another.
		double t = System.nanoTime() / 1_000_000_000.0 * 0.8 + phase;
		// 231 ± 24 keeps each channel within 207..255, so the shifts below never spill into a
		// neighbouring byte.
		int r = (int) (231 + 24 * Math.sin(t));
		int g = (int) (231 + 24 * Math.sin(t + 2.094));
		int b = (int) (231 + 24 * Math.sin(t + 4.189));
		// Alpha is always opaque.
		return 0xFF_000000 | (r << 16) | (g << 8) | b;
	}

	@Override
	public MapCodec<? extends class_10401> method_65387() {
		return CODEC;
	}
}
