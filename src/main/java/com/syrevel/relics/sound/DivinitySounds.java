/*
 * Registers the mod's sound events in the game's sound-event registry under the syrevel-relics
 * namespace and exposes them as static fields. Registration runs in the static initializers, top
 * to bottom, when the class is first initialized. Four helpers build each identifier by prefixing
 * a path. They choose between two kinds of event: a variable-range event, whose hearing distance
 * follows the volume it is played at, and a fixed-range event heard up to a set number of blocks.
 */
package com.syrevel.relics.sound;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class DivinitySounds {
	/**
	 * The theme uses one identifier for both its registry key and its sound location, and it has a
	 * variable range, so how far it carries depends on playback volume.
	 */
	public static final SoundEvent CELESTIAL_THEME =
		Registry.register(BuiltInRegistries.SOUND_EVENT,
			Identifier.fromNamespaceAndPath("syrevel-relics", "music.celestial_cloudwing"),
			SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(
				"syrevel-relics", "music.celestial_cloudwing")));

	/**
	 * Each call registers an event under entity.celestial.<base>, heard up to 96 blocks regardless
	 * of volume.
	 */
	private static SoundEvent celestial(String base) {
		var id = Identifier.fromNamespaceAndPath("syrevel-relics", "entity.celestial." + base);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id,
			SoundEvent.createFixedRangeEvent(id, 96.0F));
	}

	public static final SoundEvent CELESTIAL_CALL = celestial("call");
	public static final SoundEvent CELESTIAL_HURT = celestial("hurt");
	public static final SoundEvent CELESTIAL_DEATH = celestial("death");
	public static final SoundEvent CELESTIAL_CHARGE = celestial("charge");
	public static final SoundEvent CELESTIAL_STUN = celestial("stun");
	public static final SoundEvent CELESTIAL_RECOVER = celestial("recover");

	private DivinitySounds() {}

	/**
	 * These events are variable-range and live under item.hakkero.<base>; unlike the celestial
	 * helper, no fixed distance is set.
	 */
	private static SoundEvent hakkero(String base) {
		var id = Identifier.fromNamespaceAndPath("syrevel-relics", "item.hakkero." + base);
		return Registry.register(
			BuiltInRegistries.SOUND_EVENT,
			id,
			SoundEvent.createVariableRangeEvent(id)
		);
	}

	public static final SoundEvent HAKKERO_IGNITION = hakkero("ignition");
	public static final SoundEvent HAKKERO_CHARGE = hakkero("charge");
	public static final SoundEvent HAKKERO_MECHANICAL = hakkero("mechanical");
	public static final SoundEvent HAKKERO_START = hakkero("start");
	public static final SoundEvent HAKKERO_LOOP = hakkero("loop");
	public static final SoundEvent HAKKERO_END = hakkero("end");

	/**
	 * Uses the same variable-range pattern as hakkero, but under item.hisou.<path>.
	 */
	private static SoundEvent hisou(String path) {
		var id = Identifier.fromNamespaceAndPath("syrevel-relics", "item.hisou." + path);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id,
			SoundEvent.createVariableRangeEvent(id));
	}

	public static final SoundEvent HISOU_QI_LAUNCH = hisou("qi_launch");
	public static final SoundEvent HISOU_FISSURE_OPEN = hisou("fissure_open");
	public static final SoundEvent HISOU_FISSURE_LOOP = hisou("fissure_loop");
	public static final SoundEvent HISOU_FISSURE_ORIGINAL_OPEN = hisou("fissure_original_open");
	public static final SoundEvent HISOU_FISSURE_ORIGINAL_LOOP = hisou("fissure_original_loop");
	public static final SoundEvent HISOU_FISSURE_END = hisou("fissure_end");
	public static final SoundEvent HISOU_SCARLET_START = hisou("scarlet_start");
	public static final SoundEvent HISOU_SCARLET_LOOP = hisou("scarlet_loop");
	public static final SoundEvent HISOU_SCARLET_END = hisou("scarlet_end");
	public static final SoundEvent HISOU_SCARLET_CHARGE = hisou("scarlet_charge");

	/**
	 * Each sanae event gets its own fixed audible range in blocks; for example, star_launch is
	 * heard up to 24 blocks and daystar_burst up to 96. These initializers may call the helper
	 * declared further down, since Java lets static initializers call static methods declared
	 * later.
	 */
	public static final SoundEvent SANAE_STAR_LAUNCH = sanae("star_launch", 24.0F);
	public static final SoundEvent SANAE_STAR_HIT = sanae("star_hit", 34.0F);
	public static final SoundEvent SANAE_SCARLET_DRAW = sanae("scarlet_draw", 24.0F);
	public static final SoundEvent SANAE_SCARLET_HIT = sanae("scarlet_hit", 36.0F);
	public static final SoundEvent SANAE_FALLING_LAUNCH = sanae("falling_launch", 36.0F);
	public static final SoundEvent SANAE_FALLING_HIT = sanae("falling_hit", 36.0F);
	public static final SoundEvent SANAE_KUJI_CUT = sanae("kuji_cut", 48.0F);
	public static final SoundEvent SANAE_DAYSTAR_CHARGE = sanae("daystar_charge", 38.0F);
	public static final SoundEvent SANAE_DAYSTAR_RISE = sanae("daystar_rise", 69.0F);
	public static final SoundEvent SANAE_DAYSTAR_HOVER = sanae("daystar_hover", 70.0F);
	public static final SoundEvent SANAE_DAYSTAR_BURST = sanae("daystar_burst", 96.0F);
	public static final SoundEvent SANAE_DAYSTAR_METEOR = sanae("daystar_meteor", 64.0F);
	/**
	 * Index i holds wave 2^i: 0 is wave_1, 1 is wave_2, 2 is wave_4, and so on up to 5, which is
	 * wave_32.
	 */
	private static final SoundEvent[] DAYSTAR_WAVE = {
		sanae("daystar_wave_1", 68.0F), sanae("daystar_wave_2", 68.0F),
		sanae("daystar_wave_4", 68.0F), sanae("daystar_wave_8", 68.0F),
		sanae("daystar_wave_16", 68.0F), sanae("daystar_wave_32", 68.0F)
	};
	/**
	 * Looks up a stage by direct array index, so only stages 0 to 5 are valid; any other value
	 * throws ArrayIndexOutOfBoundsException rather than returning null.
	 */
	public static SoundEvent daystarWave(int stage) {
		return DAYSTAR_WAVE[stage];
	}
	private static SoundEvent sanae(String path, float audibleRange) {
		var id = Identifier.fromNamespaceAndPath("syrevel-relics", "item.sanae." + path);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id,
			SoundEvent.createFixedRangeEvent(id, audibleRange));
	}

	/**
	 * Has no body: calling it forces class initialization, which runs every register call above,
	 * and until then none of these events exist in the registry.
	 */
	public static void initialize() {}
}
