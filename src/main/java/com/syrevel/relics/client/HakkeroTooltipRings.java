/*
 * Builds the tooltip magic circle as a flat list of parallelogram faces and draws it. create turns
 * one band of 80 segments plus 24 rune glyphs per enabled mode with a time-driven quaternion,
 * keeps x and y for the screen and z for depth, and sorts by z. draw is called twice on the same
 * list, for back faces (z < 0) and front faces (z ≥ 0), so the tooltip box can be drawn between
 * the two passes.
 */
package com.syrevel.relics.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2f;
import org.joml.Quaterniond;
import org.joml.Vector3d;

// Tooltip magic-circle renderer: one tilted rune ring per unlocked mode, depth-sorted and
// drawn in a back pass and a front pass around the tooltip box.
final class HakkeroTooltipRings {
    /**
     * Slot 0 keeps the default 0, and bit 0 is ignored; unlocks = 0b101 gives bitCount(0b100) = 1
     * and the result [0, 2].
     */
    static int[] unlockedRingModes(int unlocks) {
        // Mode 0 is always present; bits 1 and 2 of the mask add modes 1 and 2.
        int[] result = new int[1 + Integer.bitCount(unlocks & 0b110)];
        int out = 1;
        for (int mode=1; mode<=2; mode++) if ((unlocks & (1 << mode)) != 0) result[out++] = mode;
        return result;
    }
    /**
     * Origin (x, y) plus edge vectors u and v span a screen-space parallelogram; z only orders
     * faces and picks the pass.
     */
    record Face(double x, double y, double ux, double uy, double vx, double vy, double z, int argb) {}

    static List<Face> create(double radius, double time, double alpha, int unlocks) {
        List<Face> faces = new ArrayList<>(2200);
        // The seed is the current System.nanoTime in seconds, so it differs on every call and is
        // only passed to HakkeroSpellText.color.
        double seed = System.nanoTime()/1_000_000_000.0;
        for (int mode : unlockedRingModes(unlocks)) {
        double half=radius*.145;
        // Each mode gets its own independent precession.
        Quaterniond rot=new Quaterniond().rotationXYZ(
                .45+mode*.95+time*(.22+mode*.065),
                .30+mode*.73+time*(mode==1 ? -.29 : .17+mode*.04),
                mode*1.1+time*(mode==1 ? -.25 : .20));
        for (int i=0;i<80;i++) {
            // v steps from 0 to about 27.65 around the ring and picks each segment's colour.
            double p0=Math.PI*2*i/80, p1=Math.PI*2*(i+1)/80, v=i*28.0/80.0;
            int c=HakkeroSpellText.color(mode, seed, v);
            Vector3d a=point(rot,radius,p0,-half), b=point(rot,radius,p1,-half);
            Vector3d d=point(rot,radius,p0,half), e=point(rot,radius,p1,half);
            // The face spans a→b and a→d as a parallelogram. Its average depth sets its alpha:
            // 35·alpha on the near side and 19·alpha on the far side.
            double depth=(a.z+b.z+d.z+e.z)*.25;
            face(faces,a,b,d,depth,rgba(c,(depth>0 ? 35 : 19)*alpha)); stroke(faces,a,b,.85,c,alpha); stroke(faces,d,e,.85,c,alpha);
        }
        for (int i=0;i<24;i++) {
            double p=Math.PI*2*i/24, v=i*28.0/24.0; int c=HakkeroSpellText.color(mode,seed,v);
            // Angular offsets are divided by 2.15 and band offsets are scaled by r/2.15; radius
            // r+.12 lifts each stroke just off the band.
            rune(faces,rot,radius,p,0,-.22,0,.22,c,alpha);
            rune(faces,rot,radius,p,0,.17,.12,.04,c,alpha); rune(faces,rot,radius,p,.12,.04,0,-.06,c,alpha);
            if(i%3==0){rune(faces,rot,radius,p,0,-.06,-.12,.04,c,alpha); rune(faces,rot,radius,p,-.12,.04,0,.17,c,alpha);}
            else if(i%3==1) rune(faces,rot,radius,p,-.12,-.12,.12,-.12,c,alpha);
            else {rune(faces,rot,radius,p,0,-.06,-.12,-.2,c,alpha);}
        }
        }
        // Ascending z draws far faces first within each pass; the +.01 on strokes places them
        // after a band face of equal depth.
        faces.sort(Comparator.comparingDouble(Face::z));
        return faces;
    }
    private static Vector3d point(Quaterniond q,double r,double a,double y){return q.transform(new Vector3d(Math.cos(a)*r,Math.sin(a)*r,y));}
    private static void rune(List<Face>f,Quaterniond q,double r,double a,double x,double z,double x2,double z2,int c,double alpha){double unit=r/2.15; stroke(f,point(q,r+.12,a+x/2.15,z*unit),point(q,r+.12,a+x2/2.15,z2*unit),.9,c,alpha);}
    private static void face(List<Face>faces,Vector3d o,Vector3d a,Vector3d b,double z,int color){faces.add(new Face(o.x,o.y,a.x-o.x,a.y-o.y,b.x-o.x,b.y-o.y,z,color));}
    private static void stroke(List<Face>faces,Vector3d a,Vector3d b,double px,int c,double alpha){
        // Segments shorter than .01 are skipped so the normal never divides by a near-zero length.
        double ux=b.x-a.x, uy=b.y-a.y, l=Math.hypot(ux,uy); if(l<.01)return; double z=(a.z+b.z)*.5;
        // Strokes on the far side are dimmed to 48%.
        double visible=alpha*(z>0?1:.48);
        // A wide faint glow pass followed by a thin bright core.
        for(int pass=0;pass<2;pass++){double w=px*(pass==0?3:1),nx=-uy/l*w*.5,ny=ux/l*w*.5,aa=(pass==0?24:205)*visible; faces.add(new Face(a.x-nx,a.y-ny,ux,uy,nx*2,ny*2,z+.01,rgba(c,aa)));}
    }
    static void draw(GuiGraphicsExtractor g,List<Face>faces,double cx,double cy,boolean front){
        g.pose().pushMatrix();
        // Swapping u and v when their cross product is negative keeps the transform's determinant
        // non-negative and covers the same parallelogram; faces with zero alpha are skipped.
        try{g.pose().translate((float)cx,(float)cy); for(Face f:faces){if((f.z>=0)!=front||f.argb>>>24==0)continue; boolean flip=f.ux*f.vy-f.uy*f.vx<0; g.pose().pushMatrix(); g.pose().mul(new Matrix3x2f((float)(flip?f.vx:f.ux),(float)(flip?f.vy:f.uy),(float)(flip?f.ux:f.vx),(float)(flip?f.uy:f.vy),(float)f.x,(float)f.y)); g.fill(0,0,1,1,f.argb); g.pose().popMatrix();}}
        finally{g.pose().popMatrix();}
    }
    /**
     * Alpha is clamped to 0..255 and truncated, so 17.5 becomes 17.
     */
    private static int rgba(int rgb,double alpha){return (int)Math.clamp(alpha,0.0,255.0)<<24|rgb;}
}
