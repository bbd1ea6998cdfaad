/*
 * Constants and pure easing functions of age in ticks that schedule a charge, a rise, a hover with
 * timed guided shots, and a burst with an expanding wave and meteors. Most curves build on smooth,
 * so ages outside a phase give values bounded at its ends.
 */
package com.syrevel.relics.skill;

/// Pure timing/ease data for the rising ritual and meteor storm.
public final class SanaeDaystarRules
{
	public static final String NAME_STYLE="syrevel-relics:sanae_daystar_text";

	public static final int CHARGE_TICKS=60,RISE_TICKS=24,HOVER_TICKS=128,
			HOVER_REST_TICKS=17,COMPRESSION_TICKS=9;
	public static final int BURST_TICKS=26;
	public static final int WAVE_EXPANSION_TICKS=12,WAVE_TICKS=18;
	public static final double WAVE_START_RADIUS=4,WAVE_RADIUS=38;
	private static final int GUIDED_START_TICKS=7,GUIDED_INTERVAL_TICKS=3;
	public static final double GUIDED_WINDUP_TICKS=2.7,
			GUIDED_RECOIL_TICKS=3,GUIDED_ORIGIN_RADIUS=1.1;
	public static final int GUIDED_COUNT=38;
	public static final int BURST_COUNT=144,BURST_WAVES=3,
			FIRST_WAVE_COUNT=62,COST=160,COOLDOWN_TICKS=160;
	public static final double ALTITUDE=30,RADIUS=1.38,METEOR_RANGE=62,METEOR_SPEED_SCALE=1.62;
	public static final int METEOR_LAUNCH_TICKS=3;
	private static final double METEOR_INITIAL_SPEED=5.8;
	// Friendly package palette: pale sky white, sky blue, lilac, and ice blue.
	public static final int WHITE=0xffffff,SKY=0xa9e9ff,LILAC=0xc8d8ff,ICE=0xe5f7ff;

	/**
	 * Smoothstep 3t²−2t³ after clamping to 0..1; e.g. 0.25 gives 0.15625.
	 */
	public static double smooth(double progress)
	{
		double t=Math.clamp(progress,0,1);
		return t*t*(3-2*t);
	}

	public static double charge(double age)
	{
		return smooth(age/CHARGE_TICKS);
	}

	/// Grows with the charge, easing in over the first six ticks.
	public static double radius(double age)
	{
		return RADIUS*(0.075+0.925*charge(age))*smooth(age/6.0);
	}

	public static double chargeHeight(double age)
	{
		return 0.67+radius(age)*0.8+2.38*charge(age);
	}

	public static double riseHeight(double age)
	{
		// Starts from the height at the end of the charge so the rise continues without a jump.
		double start=chargeHeight(CHARGE_TICKS);
		return start+(ALTITUDE-start)*smooth(age/RISE_TICKS);
	}

	public static int guidedAt(int index)
	{
		// Index 0 fires at tick 31, then every 3 ticks, so shot 37 fires at 142.
		return RISE_TICKS+GUIDED_START_TICKS+index*GUIDED_INTERVAL_TICKS;
	}

	public static int preparingGuided(double age)
	{
		// Next shot index, returned only within its 2.7-tick windup; e.g. age 32 gives next 1 due
		// at 34, within 2.7, so 1; age 31 gives 1 due in 3 ticks, so −1.
		int next=Math.max(0,1+(int)Math.floor((age-guidedAt(0))/GUIDED_INTERVAL_TICKS));
		return next<GUIDED_COUNT&&guidedAt(next)-age<=GUIDED_WINDUP_TICKS?next:-1;
	}

	public static double hoverMotion(double age)
	{
		// The second factor falls to 0 at age 135 (152−17), having left 1 at age 124.
		return smooth((age-RISE_TICKS)/10.0)*
				smooth((burstAt()-age-HOVER_REST_TICKS)/(COMPRESSION_TICKS+2.0));
	}

	public static double guidedRecoil(double age)
	{
		return age<0?0:1-smooth(age/GUIDED_RECOIL_TICKS);
	}

	/// Eases from the initial launch impulse down to the flight speed over the launch ticks.
	public static double meteorLaunchSpeed(double flightSpeed,int age)
	{
		// impulse is 1 at age 1 and 0 from age 4; extra speed is added only when the initial speed
		// exceeds the flight speed.
		double impulse=1-smooth((age-1.0)/METEOR_LAUNCH_TICKS);
		return flightSpeed+Math.max(0.0,METEOR_INITIAL_SPEED-flightSpeed)*impulse;
	}

	public static int burstAt()
	{
		return RISE_TICKS+HOVER_TICKS;
	}

	public static double waveRadius(double age)
	{
		// Cubic ease-out from 4 to 38 blocks over 12 ticks; waveArrival inverts it.
		double remaining=1-Math.clamp(age/WAVE_EXPANSION_TICKS,0,1);
		return WAVE_RADIUS-(WAVE_RADIUS-WAVE_START_RADIUS)*remaining*remaining*remaining;
	}

	public static double waveArrival(double distance)
	{
		double remaining=Math.clamp((WAVE_RADIUS-distance)/(WAVE_RADIUS-WAVE_START_RADIUS),0,1);
		// E.g. distance 21 gives remaining 0.5, cube root about 0.794, so arrival about 2.48
		// ticks.
		return WAVE_EXPANSION_TICKS*(1-Math.cbrt(remaining));
	}

	/// The first wave is the densest; the later waves split the remaining count evenly.
	public static int burstEndIndex(int wave)
	{
		int followingCount=BURST_COUNT-FIRST_WAVE_COUNT;
		// Exclusive end index per wave: 62, then 62+82·1/2=103, then 144.
		return FIRST_WAVE_COUNT+followingCount*wave/(BURST_WAVES-1);
	}

	public static int burstDirectionIndex(int index)
	{
		// 37 shares no factor with 144, so indices 0..143 each map to a distinct direction index,
		// scattered rather than in order.
		return index*37%BURST_COUNT;
	}

	private SanaeDaystarRules()
	{
	}
}
