/*
 * Pure math helpers that fade rendering detail by approximate on-screen size and test axis-aligned
 * boxes against a spherical shell.
 */
package com.syrevel.relics.skill;

public final class HakkeroPerformanceRules {
    private HakkeroPerformanceRules(){}
    /**
     * The distance is floored at 0.25 to avoid huge values up close. A smoothstep ramps from 3 to
     * 28 projected pixels, and the result is mapped onto 0.22–1. For example, 15.5 pixels gives t
     * = 0.5 and a result of 0.61.
     */
    public static double detail(double radius,double distance,double projectionScale){double pixels=radius*projectionScale/Math.max(.25,distance);double t=Math.clamp((pixels-3)/25,0,1);return .22+.78*t*t*(3-2*t);}
    /**
     * Uses the diameter rather than the radius. There is no floor, so the result is 0 below 0.12
     * pixels and 1 above 0.44.
     */
    public static double grain(double size,double distance,double projectionScale){double pixels=size*2*projectionScale/Math.max(.25,distance);double t=Math.clamp((pixels-.12)/.32,0,1);return t*t*(3-2*t);}
    // True when the box reaches within the outer radius and is not entirely inside the inner radius.
    public static boolean shell(double x,double y,double z,double inner,double outer,double minX,double minY,double minZ,double maxX,double maxY,double maxZ){double dx=Math.max(Math.max(minX-x,0),x-maxX),dy=Math.max(Math.max(minY-y,0),y-maxY),dz=Math.max(Math.max(minZ-z,0),z-maxZ);if(dx*dx+dy*dy+dz*dz>outer*outer)return false;dx=Math.max(Math.abs(minX-x),Math.abs(maxX-x));dy=Math.max(Math.abs(minY-y),Math.abs(maxY-y));dz=Math.max(Math.abs(minZ-z),Math.abs(maxZ-z));return inner<=0||dx*dx+dy*dy+dz*dz>=inner*inner;}
}
