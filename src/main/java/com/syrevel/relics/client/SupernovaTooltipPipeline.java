/*
 * Builds one render pipeline when the class loads, registers it through
 * SupernovaPipelineInvoker.registerCosmos and keeps it in PIPELINE for code in this package.
 * Calling the empty initialize loads the class and so runs that registration.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_10789;
import net.minecraft.class_10799;

/** The render pipeline for the supernova tooltip background, copying the
 * vertex format, blending and depth settings of a vanilla pipeline. */
public final class SupernovaTooltipPipeline {

	/**
	 * The vertex format, mode, blend, depth test and depth write are read from
	 * class_10799.field_56883, so they follow it. orElseThrow makes class loading fail if that
	 * pipeline has no blend function.
	 */
	static final RenderPipeline PIPELINE = SupernovaPipelineInvoker.registerCosmos(
			RenderPipeline.builder()
					.withLocation(SyrevelRelics.id("pipeline/supernova_tooltip"))
					.withVertexShader(SyrevelRelics.id("core/supernova_tooltip"))
					.withFragmentShader(SyrevelRelics.id("core/supernova_tooltip"))
					.withUniform("DynamicTransforms", class_10789.field_60031)
					.withUniform("Projection", class_10789.field_60031)
					.withUniform("Globals", class_10789.field_60031)
					.withSampler("Sampler0")
					.withVertexFormat(class_10799.field_56883.getVertexFormat(),
							class_10799.field_56883.getVertexFormatMode())
					.withBlend(class_10799.field_56883.getBlendFunction().orElseThrow())
					.withDepthTestFunction(class_10799.field_56883.getDepthTestFunction())
					.withDepthWrite(class_10799.field_56883.isWriteDepth())
					.withCull(false)
					.build());

	public static void initialize() {
	}

	private SupernovaTooltipPipeline() {
	}
}
