/*
 * Builds and registers a table of text render pipelines when the class loads: one row per palette
 * in INPUT and four columns for plain or intensity glyphs, each with or without the ghost define.
 * Material-function strings are looked up in the INPUT, RENDER and GHOST name arrays, which share
 * indices, and a string found in none of them maps to palette 0. forGlyph picks a pipeline by
 * palette and flags.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;

import java.util.Optional;

import net.minecraft.client.renderer.RenderPipelines;

/** Text render pipelines for marked cosmic text, one set of colour/intensity/ghost variants per palette. */
public final class HisouCosmicText {
	public static final String MARKER = "syrevel-relics:hisou_cosmic_text";
	public static final String RENDER_MARKER = "syrevel-relics:hisou_cosmic_render";
	public static final String GHOST_MARKER = "syrevel-relics:hisou_cosmic_ghost";
	public static final String TITLE_MARKER = "syrevel-relics:mod_title_cosmic";
	// Palette indices into INPUT, RENDER and GHOST.
	private static final int TITLE_PALETTE = 4;
	private static final int CELESTIAL_PALETTE = 5;
	private static final int CELESTIAL_GOLD_PALETTE = 6;
	private static final int KUJI_PALETTE = 7;
	private static final int DAYSTAR_PALETTE = 8;
	/**
	 * INPUT, RENDER and GHOST must stay equal in length and order; createPalettes sizes rows from
	 * INPUT.length and palette() reads all three at one index. A new palette also needs a suffix
	 * and define in create.
	 */
	private static final String[] INPUT = {
			MARKER, "syrevel-relics:hisou_spell_scarlet", "syrevel-relics:hisou_spell_earth",
			"syrevel-relics:pocket_watch_cosmic", TITLE_MARKER, "syrevel-relics:celestial_text",
			"syrevel-relics:celestial_gold_text", "syrevel-relics:sanae_kuji_text",
			"syrevel-relics:sanae_daystar_text" };
	private static final String[] RENDER = {
			RENDER_MARKER, "syrevel-relics:hisou_spell_scarlet_render",
			"syrevel-relics:hisou_spell_earth_render", "syrevel-relics:pocket_watch_cosmic_render",
			"syrevel-relics:mod_title_cosmic_render", "syrevel-relics:celestial_text_render",
			"syrevel-relics:celestial_gold_text_render",
			"syrevel-relics:sanae_kuji_text_render",
			"syrevel-relics:sanae_daystar_text_render" };
	private static final String[] GHOST = {
			GHOST_MARKER, "syrevel-relics:hisou_spell_scarlet_ghost",
			"syrevel-relics:hisou_spell_earth_ghost",
			"syrevel-relics:pocket_watch_cosmic_ghost",
			"syrevel-relics:mod_title_cosmic_ghost",
			"syrevel-relics:celestial_text_ghost",
			"syrevel-relics:celestial_gold_text_ghost",
			"syrevel-relics:sanae_kuji_text_ghost",
			"syrevel-relics:sanae_daystar_text_ghost" };
	/**
	 * Must be declared before COLOR and INTENSITY, which read it during static initialisation.
	 */
	private static final RenderPipeline[][] PALETTES = createPalettes();
	public static final RenderPipeline COLOR = PALETTES[0][0];
	public static final RenderPipeline INTENSITY = PALETTES[0][1];

	private static RenderPipeline[][] createPalettes() {
		// Variant bit 0 selects intensity and bit 1 ghost; e.g. variant 3 is an intensity ghost
		// pipeline.
		var pipelines = new RenderPipeline[INPUT.length][4];
		for (int palette = 0; palette < pipelines.length; palette++)
			for (int variant = 0; variant < 4; variant++)
				pipelines[palette][variant] = create((variant & 1) != 0, (variant & 2) != 0, palette);
		return pipelines;
	}

	/**
	 * Starts at 1 because palette 0 is the fallback; names of palette 0 and unknown strings both
	 * return 0.
	 */
	private static int palette(String materialFunction) {
		for (int palette = 1; palette < INPUT.length; palette++)
			if (INPUT[palette].equals(materialFunction)
					|| RENDER[palette].equals(materialFunction)
					|| GHOST[palette].equals(materialFunction))
				return palette;
		return 0;
	}

	/**
	 * Only INPUT names count; RENDER and GHOST names are reported by rendered instead.
	 */
	public static boolean marked(String materialFunction) {
		for (var marker : INPUT)
			if (marker.equals(materialFunction))
				return true;
		return false;
	}

	public static boolean rendered(String materialFunction) {
		for (int i = 0; i < RENDER.length; i++)
			if (RENDER[i].equals(materialFunction) || GHOST[i].equals(materialFunction))
				return true;
		return false;
	}

	/**
	 * Unknown input falls back to RENDER_MARKER through palette 0.
	 */
	public static String renderMarker(String input) {
		return RENDER[palette(input)];
	}

	public static String ghostMarker(String input) {
		return GHOST[palette(input)];
	}

	public static boolean isTitlePass(String materialFunction) {
		return RENDER[TITLE_PALETTE].equals(materialFunction)
				|| GHOST[TITLE_PALETTE].equals(materialFunction);
	}

	public static RenderPipeline forGlyph(boolean intensity) {
		return intensity ? INTENSITY : COLOR;
	}

	/**
	 * Always palette 0.
	 */
	public static RenderPipeline forGlyph(boolean intensity, boolean ghost) {
		return PALETTES[0][(intensity ? 1 : 0) + (ghost ? 2 : 0)];
	}

	public static RenderPipeline forGlyph(boolean intensity, String input) {
		int palette = palette(input);
		// The ghost column is chosen only for an exact GHOST name; e.g. the earth ghost name with
		// intensity gives palette 2, column 3, while the earth render name gives column 1.
		return PALETTES[palette][(intensity ? 1 : 0) + (GHOST[palette].equals(input) ? 2 : 0)];
	}

	/**
	 * Reuses the vertex format, colour target and depth-stencil state of the vanilla GUI text
	 * pipeline, disables culling, and names the location from palette suffix and flags, e.g.
	 * hisou_cosmic_text_earth_intensity_ghost.
	 */
	private static RenderPipeline create(boolean intensity, boolean ghost, int palette) {
		RenderPipeline base = intensity ? RenderPipelines.GUI_TEXT_INTENSITY : RenderPipelines.GUI_TEXT;
		String suffix = switch (palette) {
			case 1 -> "_scarlet";
			case 2 -> "_earth";
			case 3 -> "_watch";
			case TITLE_PALETTE -> "_title";
			case CELESTIAL_PALETTE -> "_celestial";
			case CELESTIAL_GOLD_PALETTE -> "_celestial_gold";
			case KUJI_PALETTE -> "_kuji";
			case DAYSTAR_PALETTE -> "_daystar";
			default -> "";
		};
		var builder = RenderPipeline.builder()
				.withLocation(SyrevelRelics.id("pipeline/hisou_cosmic_text" + suffix
						+ (intensity ? "_intensity" : "") + (ghost ? "_ghost" : "")))
				.withVertexShader(SyrevelRelics.id("core/hisou_cosmic_text"))
				.withFragmentShader(SyrevelRelics.id("core/hisou_cosmic_text"))
				.withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
				.withUniform("Projection", UniformType.UNIFORM_BUFFER)
				.withUniform("Globals", UniformType.UNIFORM_BUFFER).withSampler("Sampler0")
				.withVertexFormat(base.getVertexFormat(), base.getVertexFormatMode())
				.withColorTargetState(base.getColorTargetState())
				.withDepthStencilState(Optional.ofNullable(base.getDepthStencilState())).withCull(false);
		if (intensity)
			builder.withShaderDefine("INTENSITY_GLYPH");
		if (ghost)
			builder.withShaderDefine("HISOU_GHOST");
		// Palette-specific shader defines; palette 0 uses none.
		if (palette == 1)
			builder.withShaderDefine("HISOU_PALETTE_SCARLET");
		if (palette == 2)
			builder.withShaderDefine("HISOU_PALETTE_EARTH");
		if (palette == 3)
			builder.withShaderDefine("HISOU_PALETTE_WATCH");
		if (palette == TITLE_PALETTE)
			builder.withShaderDefine("HISOU_PALETTE_TITLE");
		// The gold celestial palette gets both the celestial define and its own gold define.
		if (palette == CELESTIAL_PALETTE || palette == CELESTIAL_GOLD_PALETTE)
			builder.withShaderDefine("HISOU_PALETTE_CELESTIAL");
		if (palette == CELESTIAL_GOLD_PALETTE)
			builder.withShaderDefine("HISOU_CELESTIAL_GOLD");
		if (palette == KUJI_PALETTE)
			builder.withShaderDefine("HISOU_PALETTE_KUJI");
		if (palette == DAYSTAR_PALETTE)
			builder.withShaderDefine("HISOU_PALETTE_DAYSTAR");
		// The registered result is what gets stored in PALETTES.
		return SupernovaPipelineInvoker.registerCosmos(builder.build());
	}

	/**
	 * Calling this loads the class, which builds and registers every pipeline.
	 */
	public static void initialize() {
		// Calling this loads the class, which builds and registers the pipelines.
	}

	private HisouCosmicText() {
	}
}
