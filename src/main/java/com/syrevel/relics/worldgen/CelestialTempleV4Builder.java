/*
 * Builds the block plan for a floating sky temple centred on c and seeded by s: a hall of radius
 * 64, a corridor, and an entry platform at z -139. Islands are carved first with putIfAbsent.
 * Floors, corridor, platform, columns and roof follow with put, so later steps overwrite earlier
 * ones, and two final passes add curved floor inlays and widen the columns' ends. First-insertion
 * order becomes the list order.
 */
package com.syrevel.relics.worldgen;

import com.syrevel.relics.block.SkyAltarBlocks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block plan for revision 4. The hall is larger than in revision 3 while the entry
 * platform keeps its radius; the result is an ordered list of placements.
 */
public final class CelestialTempleV4Builder {
    public static final int REVISION = 4;
    public static final int CORRIDOR_START = -127, ENTRY_CENTER_Z = -139;
    public static final int PILLAR_RADIUS = 38, HALL_RADIUS = 64;

    public record Placement(BlockPos pos, BlockState state) {}

    public static List<Placement> plan(BlockPos c, int s) {
        Map<BlockPos, BlockState> m = new LinkedHashMap<>();
        // Stepping islands fall at z -74, -90 and -106; the loop stops before -122.
        island(m,c,0,0,64,78,s); island(m,c,0,-139,12,25,s+79); for(int z=-74;z>=-118;z-=16) island(m,c,0,z,5,13+Math.floorMod(z,7),s-z);
        // Distances are measured to block centres (x+.5) over -64 to 63, so the disc of radius 64
        // is symmetric about the corner of block c.
        for(int x=-64;x<64;x++)for(int z=-64;z<64;z++){ double r2=(x+.5)*(x+.5)+(z+.5)*(z+.5); if(r2>4096)continue; put(m,c,x,-2,z,Blocks.DIORITE);put(m,c,x,-1,z,Blocks.CALCITE);double r=Math.sqrt(r2),a=Math.atan2(z,x);put(m,c,x,0,z,ringFloor(r,a));} 
        // The corridor runs from CORRIDOR_START to the hall rim at z -64.
        for(int z=CORRIDOR_START;z<=-64;z++)for(int x=-3;x<=3;x++){put(m,c,x,-2,z,Blocks.DIORITE);put(m,c,x,-1,z,Blocks.CALCITE);int d=Math.abs(x);put(m,c,x,0,z,d==3?Blocks.POLISHED_DIORITE:(d==2||Math.floorMod(z,8)<2?Blocks.PACKED_ICE:Blocks.CALCITE));}
        for(int x=-12;x<=12;x++)for(int z=-12;z<=12;z++){if(x*x+z*z>144)continue;put(m,c,x,-2,z-139,Blocks.DIORITE);put(m,c,x,-1,z-139,Blocks.CALCITE);double r=Math.sqrt(x*x+z*z);put(m,c,x,0,z-139,r>11?Blocks.POLISHED_DIORITE:((r>8||(r>3&&r<5))?Blocks.PACKED_ICE:Blocks.CALCITE));}
        // Threshold over the corridor's last three rows, rewriting y -1 and 0.
        for(int x=-3;x<=3;x++)for(int z=-129;z<=-127;z++){put(m,c,x,-1,z,Blocks.DIORITE);put(m,c,x,0,z,Math.abs(x)==3?Blocks.POLISHED_DIORITE:Blocks.CALCITE);} 
        // Skipping i 2 keeps the threshold open, because that column would stand at (0, -129).
        for(int i=0;i<8;i++){if(i==2)continue;double a=i*Math.PI/4;int x=(int)Math.round(Math.cos(a)*10),z=-139+(int)Math.round(Math.sin(a)*10);for(int y=1;y<=5;y++)put(m,c,x,y,z,y==5?Blocks.POLISHED_DIORITE:Blocks.CALCITE);}
        for(int x=-11;x<=11;x++)for(int z=-11;z<=11;z++){double r=Math.hypot(x,z);if(r>=9.5&&r<=11)put(m,c,x,6,z-139,Blocks.POLISHED_DIORITE);} 
        // The pillars are turned half a step off the axes; s 0 with i 1 gives h 4.
        for(int i=0;i<8;i++){double a=(i+.5)*Math.PI/4;int x=(int)Math.round(Math.cos(a)*PILLAR_RADIUS),z=(int)Math.round(Math.sin(a)*PILLAR_RADIUS),h=1+Math.floorMod(s+i*3,5);for(int y=1;y<=h;y++)put(m,c,x,y,z,y==h?Blocks.POLISHED_DIORITE:Blocks.CALCITE);}
        // Sixteen 2 by 2 columns at radius 56 reach y 14, under the roof annulus of radius 55 to
        // 59 at y 15 and 16.
        for(int i=0;i<16;i++){double a=(i+.5)*Math.PI/8;int x=(int)Math.round(Math.cos(a)*56),z=(int)Math.round(Math.sin(a)*56);for(int y=1;y<=14;y++)for(int dx=0;dx<2;dx++)for(int dz=0;dz<2;dz++)put(m,c,x+dx,y,z+dz,y==1||y==14?Blocks.POLISHED_DIORITE:Blocks.CALCITE);} 
        for(int x=-59;x<=59;x++)for(int z=-59;z<=59;z++){double r=Math.sqrt(x*x+z*z); if(r>=55&&r<=59){put(m,c,x,15,z,Blocks.POLISHED_DIORITE);put(m,c,x,16,z,Blocks.SNOW_BLOCK);}}
        // Eight curved lines are drawn between r 9 and 54 where sin(4a + 0.018r) is near zero. At
        // r 30 the shift of 0.54 turns each line about 7.7 degrees from its r 0 direction. These
        // lines overwrite the ringFloor blocks.
        for(int x=-60;x<=60;x++)for(int z=-60;z<=60;z++){double r=Math.hypot(x+.5,z+.5),a=Math.atan2(z+.5,x+.5);if(r<=9||r>=54)continue;if(Math.abs(Math.sin(a*4+r*.018))<.035)put(m,c,x,0,z,Blocks.POLISHED_DIORITE);} 
        // This runs after the columns, so its 4 by 4 slabs overwrite their y 1, y 13 and y 14
        // cells; the y 14 cap becomes calcite over packed ice.
        for(int i=0;i<16;i++){double a=(i+.5)*Math.PI/8;int x=(int)Math.round(Math.cos(a)*56),z=(int)Math.round(Math.sin(a)*56);for(int dx=-1;dx<=2;dx++)for(int dz=-1;dz<=2;dz++){put(m,c,x+dx,1,z+dz,Blocks.POLISHED_DIORITE);put(m,c,x+dx,13,z+dz,Blocks.PACKED_ICE);put(m,c,x+dx,14,z+dz,Blocks.CALCITE);} }
        put(m,c,0,1,0,SkyAltarBlocks.CELESTIAL_BELL); return m.entrySet().stream().map(e->new Placement(e.getKey(),e.getValue())).toList();
    }
    /**
     * Bands repeat every 13 blocks from r 6. r 20 gives p 1, packed ice; r 24 gives p 5, polished
     * diorite; r 6.3 gives p 0.3, blue ice. r 14.5 gives p 8.5, calcite unless the eight-arm sin
     * test picks packed ice.
     */
    private static Block ringFloor(double r,double a){if(r<2.5)return Blocks.CALCITE;if(r<5.5)return Blocks.PACKED_ICE;if(r>62.5)return Blocks.POLISHED_DIORITE;if(r>59)return Blocks.PACKED_ICE;double p=(r-6)%13;if(p<.8)return Blocks.BLUE_ICE;if(p<4.2)return Blocks.PACKED_ICE;if(p<5.4)return Blocks.POLISHED_DIORITE;if(p>7&&p<10&&Math.sin(a*8+r*.12)>.45)return Blocks.PACKED_ICE;return p<9.2?Blocks.CALCITE:Blocks.SNOW_BLOCK;}
    // Carves a floating island underside: several overlapping lobes give the depth, noise roughens it and picks the rock.
    private static void island(Map<BlockPos,BlockState>m,BlockPos c,int cx,int cz,int rad,int h,int s){for(int x=-rad;x<=rad;x++)for(int z=-rad;z<=rad;z++){double r=Math.hypot(x,z)/rad;if(r>1)continue;double top=3+h*.35*Math.pow(1-r,.6);for(int i=0;i<7;i++){double a=i*2.399+s*.31,d=i==0?0:rad*(.28+.22*hash(i,s,9));double lr=Math.max(0,1-Math.hypot(x-Math.cos(a)*d,z-Math.sin(a)*d)/(rad*(i==0?.75:.38)));top=Math.max(top,3+h*(.6+.4*hash(i,s,2))*Math.pow(lr,.6));} top+=(noise(x/4.0,z/4.0,s)-.5)*9*(1-r);top+=(noise(x/1.7,z/1.7,s+11)-.5)*4; int tt=Math.max(3,(int)Math.round(top)); for(int d=0;d<tt;d++){double n=noise((x+cx)/5.0+d*.035,(z+cz)/5.0,s+17); Block b=n>.68?Blocks.PACKED_ICE:(n>.61&&d>8?Blocks.BLUE_ICE:(noise((x+cx)/6.0,(z+cz)/6.0+d*.08,s+3)>.45?Blocks.CALCITE:Blocks.DIORITE)); m.putIfAbsent(c.offset(cx+x,-3-d,cz+z),b.defaultBlockState());}}}
    /**
     * The low 16 bits over 65535 keep the value in 0 to 1 inclusive, and equal inputs always give
     * equal output.
     */
    private static double hash(int x,int z,int s){long h=x*341873128712L+z*132897987541L+s*73428767L;h=(h^(h>>>13))*1274126177L;return ((h^(h>>>16))&0xffff)/65535.0;}
    // Value noise with smoothstep interpolation between lattice hashes.
    private static double noise(double x,double z,int s){int ix=(int)Math.floor(x),iz=(int)Math.floor(z);double u=x-ix,v=z-iz;u=u*u*(3-2*u);v=v*v*(3-2*v);double a=hash(ix,iz,s)*(1-u)+hash(ix+1,iz,s)*u,b=hash(ix,iz+1,s)*(1-u)+hash(ix+1,iz+1,s)*u;return a*(1-v)+b*v;}
    /**
     * This overwrites, so the later step in plan wins at a shared position.
     */
    private static void put(Map<BlockPos,BlockState>m,BlockPos c,int x,int y,int z,Block b){m.put(c.offset(x,y,z),b.defaultBlockState());}
    private CelestialTempleV4Builder(){}
}
