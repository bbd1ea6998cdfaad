/*
 * Pure geometry helpers for the barrier: per-layer Euler rotations, points on a square outline,
 * and points on spiral stream arms. Each point is returned already rotated by the given
 * quaternion.
 */
package com.syrevel.relics.client;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class GoheiBarrierPattern {
    private GoheiBarrierPattern() {}
    public static Quaterniond rotation(int layer, double time) { return new Quaterniond().rotationXYZ(.36+layer*.92+Math.sin(time*.18+layer)*.24,.24+layer*.77+time*(layer%2==0?.13:-.16),Math.PI/4+layer*Math.PI/4+time*(layer%2==0?.16:-.12)); }
    /**
     * Edges 0..3 run counterclockwise, each ending where the next begins, and any edge above 2
     * takes the last case.
     */
    public static Vector3d squarePoint(Quaterniond q, double r, int edge, double t, double z) { double a=(t*2-1)*r; Vector3d v= switch(edge) { case 0 -> new Vector3d(a,-r,z); case 1 -> new Vector3d(r,a,z); case 2 -> new Vector3d(-a,r,z); default -> new Vector3d(-r,-a,z); }; return q.transform(v); }
    public static Vector3d streamPoint(Quaterniond q, double r, int arm, double t, int layer) {
        double angle=arm*Math.PI/2+layer*Math.PI/4+((layer==0)?1:-1)*.92*(1-t)*(1-t);
        double radius=r*(.17+.76*t); Vector3d p=new Vector3d(Math.cos(angle)*radius,Math.sin(angle)*radius,r*.025*Math.sin(t*Math.PI*2+arm)); return q.transform(p);
    }
}
