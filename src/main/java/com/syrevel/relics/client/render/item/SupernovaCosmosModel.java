package com.syrevel.relics.client.render.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_10439;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_10526;
import net.minecraft.class_10809;
import net.minecraft.class_10819;
import net.minecraft.class_11566;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_638;
import net.minecraft.class_811;

/**
 * An item model whose geometry, the elements of a block-style model, is drawn
 * by {@link SupernovaCosmosRenderer}. The display transforms come from that
 * same model.
 */
public record SupernovaCosmosModel(SupernovaCosmosRenderer renderer, class_10809 properties) implements class_10439 {

	/**
	 * The time step counts 50 ms ticks (1e9 / 20 ns) and wraps after 24,000 of them, every 20
	 * minutes, keeping the value well within int range.
	 */
	@Override
	public void method_65584(
			class_10444 output,
			class_1799 stack,
			class_10442 renderData,
			class_811 displayContext,
			class_638 level,
			class_11566 owner,
			int seed
	) {
		output.method_70947();
		output.method_70946(this);
		// The model is animated: a time step that changes every 50 ms keeps
		// its render state from being reused.
		output.method_70946((int) (System.nanoTime() / (1_000_000_000L / 20) % 24_000L));
		class_10444.class_10446 part = output.method_65601();
		// 0 matches the constant state returned by the renderer's method_65695.
		part.method_65617(renderer, 0);
		part.method_67995(renderer::bounds);
		properties.method_68000(part, displayContext);
	}

	public record Unbaked(class_2960 model) implements class_10439.class_10441 {
		public static final MapCodec<Unbaked> CODEC = class_2960.field_25139.fieldOf("model")
				.xmap(Unbaked::new, Unbaked::model);

		@Override
		public MapCodec<? extends class_10439.class_10441> method_65585() {
			return CODEC;
		}

		@Override
		public void method_62326(class_10526.class_10103 resolver) {
			resolver.markDependency(model);
		}

		@Override
		public class_10439 method_65587(class_10439.class_10440 baker) {
			// The same model is read twice: here for its display transforms, and raw by
			// SupernovaCosmosRenderer.load for its elements.
			class_10819 json = baker.comp_3390().method_45872(model);
			return new SupernovaCosmosModel(SupernovaCosmosRenderer.load(model),
					class_10809.method_68001(baker.comp_3390(), json, json.method_68045()));
		}
	}
}
