/*
 * Pure timing, geometry and fade rules for the star barrage of modes 1 and 2. They cover which
 * firing tick emits which row of a wave, the direction of each arm, and travel distance, expiry
 * and opacity by age. They also cover glow dimming under crowding and per-star damage.
 */
package com.syrevel.relics.skill;

public final class HakkeroStarRules {
    /**
     * For ULTIMATE, a cycle is 36 × 3 + 18 = 126 ticks. Firing ticks 1, 4, 7 and so on emit rows
     * 0, 1, 2, and ticks 109 to 126 pause. Tick 127 starts wave 1, which rotates the other way.
     */
    public record Pattern(int arms,int shotInterval,int shots,int pauseTicks,int lifetime,double range,double speed,double hitRadius,double visualRadius){public int cycleTicks(){return shots*shotInterval+pauseTicks;}}
    /**
     * The rotation is handedness × row × 0.16 radians, so row 5 of an odd wave turns by −0.8.
     */
    public record Emission(int row,int wave,int arms,double rotation){}
    /**
     * The base vector has y = (pair + 0.5) / pairs and horizontal radius sqrt(1 − y²), so it has
     * unit length. Both rotations and the sign flip preserve that length.
     */
    public record Direction(double x,double y,double z){}
    public static final Pattern ULTIMATE=new Pattern(16,3,36,18,80,28.0,.42,.36,.39);
    public static final Pattern SUPREME=new Pattern(24,2,48,12,90,36.0,.46,.43,.46);
    private HakkeroStarRules(){}
    /**
     * Modes other than 1 and 2 have no pattern, which makes emission() return null for them.
     */
    public static Pattern pattern(int mode){return switch(mode){case 1->ULTIMATE;case 2->SUPREME;default->null;};}
    // Emits one row every shotInterval ticks, then pauses; alternate waves spin the opposite way.
    public static Emission emission(int mode,int firingTick){Pattern p=pattern(mode);if(p==null||firingTick<=0)return null;int elapsed=firingTick-1,within=elapsed%p.cycleTicks();if(within>=p.shots()*p.shotInterval()||within%p.shotInterval()!=0)return null;int row=within/p.shotInterval(),wave=elapsed/p.cycleTicks(),handedness=wave%2==0?1:-1;return new Emission(row,wave,p.arms(),handedness*row*.16);}
    // Arms come in mirrored pairs spread over a sphere by the golden angle, tilted per row and rotated about the vertical axis.
    public static Direction direction(double rotation,int row,int arm,int arms){int pair=arm/2,pairs=arms/2;double sign=arm%2==0?1:-1,y=(pair+.5)/pairs,r=Math.sqrt(1-y*y),azimuth=pair*2.399963229728653,x=Math.cos(azimuth)*r,z=Math.sin(azimuth)*r,tilt=row*.11,ct=Math.cos(tilt),st=Math.sin(tilt);double ty=y*ct-z*st,tz=y*st+z*ct,cr=Math.cos(rotation),sr=Math.sin(rotation);return new Direction((x*cr-tz*sr)*sign,ty*sign,(x*sr+tz*cr)*sign);}
    /**
     * A negative age clamps to zero distance, and distance then grows linearly with speed.
     */
    public static double distance(Pattern p,double age){return Math.max(0,age)*p.speed();}
    /**
     * Range runs out before lifetime in both patterns. ULTIMATE reaches 28 at an age of about
     * 66.7, while 80 × 0.42 would be 33.6. SUPREME reaches 36 at about 78.3.
     */
    public static boolean expired(Pattern p,double age){return age>=p.lifetime()||distance(p,age)>=p.range();}
    /**
     * Fades over the last 10 ticks of lifetime or the last 3 units of range, whichever is nearer.
     * At age 60, ULTIMATE gives min(2, 0.933), and the smoothstep turns that into about 0.987.
     */
    public static double opacity(Pattern p,double age){double fade=Math.min((p.lifetime()-age)/10,(p.range()-distance(p,age))/3.0),t=Math.clamp(fade,0,1);return t*t*(3-2*t);}
    // Dims each star's glow when many overlapping halos are visible together.
    public static double glowShare(Pattern pattern,double distance,double haloRadius,int liveStars){if(liveStars<=1||haloRadius<=0)return 1;double spread=Math.clamp((distance-.60*haloRadius)/(.65*haloRadius*Math.sqrt(liveStars)),0,1),crowding=1-spread*spread*(3-2*spread),rowSpacing=pattern.speed()*pattern.shotInterval(),adjacent=.5*Math.clamp(1-rowSpacing/(2*haloRadius),0,1);return (1+.30*crowding)/(1+crowding*(liveStars-1+adjacent*liveStars));}
    /**
     * Each star deals half of the matching beam rule's damage at the same firing tick. Mode 0
     * deals nothing.
     */
    public static float damage(int mode,int firingTick,float maxHealth){return switch(mode){case 1->HakkeroCastRules.ULTIMATE.damageAt(firingTick,maxHealth)*.5f;case 2->HakkeroCastRules.SUPREME.damageAt(firingTick,maxHealth)*.5f;default->0f;};}
}
