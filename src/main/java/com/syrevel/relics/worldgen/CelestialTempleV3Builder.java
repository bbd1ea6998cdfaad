/*
 * Builds the block plan for a floating sky temple centred on c, with s seeding island shapes and
 * pillar heights. plan fills a LinkedHashMap by position. island carves the rock undersides first
 * with putIfAbsent, then put lays floors, corridor, entry platform, columns and roof, and each
 * later put replaces the block at a position it shares. ringFloor, hash and noise are pure
 * helpers, and first-insertion order becomes the list order.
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
 * Block plan for revision 3 of the Celestial Temple: floating islands, the round hall,
 * the corridor and the entry platform, collected into an ordered list of placements.
 */
public final class CelestialTempleV3Builder {
    public static final int REVISION = 3;
    public static final int CORRIDOR_START = -111;
    public static final int ENTRY_CENTER_Z = -123;

    public record Placement(BlockPos pos, BlockState state) {}

    public static List<Placement> plan(BlockPos c, int s) {
        Map<BlockPos, BlockState> m = new LinkedHashMap<>();
        // These are the main island under the hall, the entry island at z -123, and stepping
        // islands at z -58, -74 and -90. For -58, floorMod gives 5, so h is 18.
        island(m,c,0,0,48,65,s); island(m,c,0,-123,12,25,s+79); for(int z=-58;z>=-102;z-=16) island(m,c,0,z,5,13+Math.floorMod(z,7),s-z);
        for(int x=-48;x<=48;x++) for(int z=-48;z<=48;z++){int r2=x*x+z*z;if(r2>2304)continue;put(m,c,x,-2,z,Blocks.DIORITE);put(m,c,x,-1,z,Blocks.CALCITE);double r=Math.sqrt(r2),a=Math.atan2(z,x);put(m,c,x,0,z,ringFloor(r,a));} 
        // The corridor is seven blocks wide and runs from CORRIDOR_START to the hall rim at z -48,
        // with a two-block ice stripe wherever floorMod(z, 8) is 0 or 1.
        for(int z=CORRIDOR_START;z<=-48;z++)for(int x=-3;x<=3;x++){put(m,c,x,-2,z,Blocks.DIORITE);put(m,c,x,-1,z,Blocks.CALCITE);int d=Math.abs(x); put(m,c,x,0,z,d==3?Blocks.POLISHED_DIORITE:(d==2||Math.floorMod(z,8)<2?Blocks.PACKED_ICE:Blocks.CALCITE));}
        for(int x=-12;x<=12;x++)for(int z=-12;z<=12;z++){if(x*x+z*z>144)continue;put(m,c,x,-2,z-123,Blocks.DIORITE);put(m,c,x,-1,z-123,Blocks.CALCITE);double r=Math.sqrt(x*x+z*z);put(m,c,x,0,z-123,r>11?Blocks.POLISHED_DIORITE:((r>8||(r>3&&r<5))?Blocks.PACKED_ICE:Blocks.CALCITE));}
        // Threshold over the corridor's last three rows; it rewrites y -1 and 0 but keeps the
        // corridor's diorite at y -2.
        for(int x=-3;x<=3;x++)for(int z=-113;z<=-111;z++){put(m,c,x,-1,z,Blocks.DIORITE);put(m,c,x,0,z,Math.abs(x)==3?Blocks.POLISHED_DIORITE:Blocks.CALCITE);}
        // Skipping i 2 leaves the way in open, because that column would stand at (0, -113) on the
        // threshold.
        for(int i=0;i<8;i++){if(i==2)continue;double a=i*Math.PI/4;int x=(int)Math.round(Math.cos(a)*10),z=-123+(int)Math.round(Math.sin(a)*10);for(int y=1;y<=5;y++)put(m,c,x,y,z,y==5?Blocks.POLISHED_DIORITE:Blocks.CALCITE);}
        for(int x=-11;x<=11;x++)for(int z=-11;z<=11;z++){double r=Math.hypot(x,z);if(r>=9.5&&r<=11)put(m,c,x,6,z-123,Blocks.POLISHED_DIORITE);} 
        // floorMod keeps h between 1 and 5 even for negative s; s 0 with i 1 gives h 4.
        for(int i=0;i<8;i++){double a=(i+.5)*Math.PI/4;int x=(int)Math.round(Math.cos(a)*28),z=(int)Math.round(Math.sin(a)*28),h=1+Math.floorMod(s+i*3,5);for(int y=1;y<=h;y++)put(m,c,x,y,z,y==h?Blocks.POLISHED_DIORITE:Blocks.CALCITE);}
        // For i 0 the 2 by 2 column's corner is (41, 8), under the roof annulus at radius 41 to
        // 44.
        for(int i=0;i<16;i++){double a=(i+.5)*Math.PI/8;int x=(int)Math.round(Math.cos(a)*42),z=(int)Math.round(Math.sin(a)*42);for(int y=1;y<=10;y++)for(int dx=0;dx<2;dx++)for(int dz=0;dz<2;dz++)put(m,c,x+dx,y,z+dz,y==1||y==10?Blocks.POLISHED_DIORITE:Blocks.CALCITE);} 
        for(int x=-44;x<=44;x++)for(int z=-44;z<=44;z++){double r=Math.sqrt(x*x+z*z); if(r>=41&&r<=44){put(m,c,x,11,z,Blocks.POLISHED_DIORITE);put(m,c,x,12,z,Blocks.SNOW_BLOCK);}}
        put(m,c,0,1,0,SkyAltarBlocks.CELESTIAL_BELL);
        return m.entrySet().stream().map(e->new Placement(e.getKey(),e.getValue())).toList();
    }
    /**
     * Past the fixed centre, rim and outer band, bands repeat every 10 blocks from r 6. r 20 gives
     * p 4, polished diorite; r 13 gives p 7, which is packed ice where sin(8a + 0.12r) exceeds
     * 0.45, forming eight curving arms, and calcite otherwise. From r 5.5 to 6, p is negative, so
     * the block is blue ice.
     */
    private static Block ringFloor(double r,double a){if(r<2.5)return Blocks.CALCITE;if(r<5.5)return Blocks.PACKED_ICE;if(r>47)return Blocks.POLISHED_DIORITE;if(r>44)return Blocks.PACKED_ICE;double p=(r-6)%10; if(p<.8)return Blocks.BLUE_ICE;if(p<3.6)return Blocks.PACKED_ICE;if(p<4.8)return Blocks.POLISHED_DIORITE;if(p>6&&p<8&&Math.sin(a*8+r*.12)>.45)return Blocks.PACKED_ICE;return p<7.2?Blocks.CALCITE:Blocks.SNOW_BLOCK;}
    // Carves a floating island underside: several overlapping lobes give the depth, noise roughens it and picks the rock.
    private static void island(Map<BlockPos,BlockState> m,BlockPos c,int cx,int cz,int rad,int h,int s){for(int x=-rad;x<=rad;x++)for(int z=-rad;z<=rad;z++){double r=Math.hypot(x,z)/rad;if(r>1)continue;double top=3+h*.35*Math.pow(1-r,.6);for(int i=0;i<7;i++){double a=i*2.399+s*.31,d=i==0?0:rad*(.28+.22*hash(i,s,9));double lr=Math.max(0,1-Math.hypot(x-Math.cos(a)*d,z-Math.sin(a)*d)/(rad*(i==0?.75:.38)));top=Math.max(top,3+h*(.6+.4*hash(i,s,2))*Math.pow(lr,.6));} top+=(noise(x/4.0,z/4.0,s)-.5)*9*(1-r);top+=(noise(x/1.7,z/1.7,s+11)-.5)*4; int tt=Math.max(3,(int)Math.round(top)); for(int d=0;d<tt;d++){double n=noise((x+cx)/5.0+d*.035,(z+cz)/5.0,s+17); Block b=n>.68?Blocks.PACKED_ICE:(n>.61&&d>8?Blocks.BLUE_ICE:(noise((x+cx)/6.0,(z+cz)/6.0+d*.08,s+3)>.45?Blocks.CALCITE:Blocks.DIORITE)); m.putIfAbsent(c.offset(cx+x,-3-d,cz+z),b.defaultBlockState());}}}
    /**
     * Long arithmetic, xor-shifts and the 16-bit mask give a repeatable value in 0 to 1 inclusive.
     */
    private static double hash(int x,int z,int s){long h=x*341873128712L+z*132897987541L+s*73428767L;h=(h^(h>>>13))*1274126177L;return ((h^(h>>>16))&0xffff)/65535.0;}
    // Value noise with smoothstep interpolation between lattice hashes.
    private static double noise(double x,double z,int s){int ix=(int)Math.floor(x),iz=(int)Math.floor(z);double u=x-ix,v=z-iz;u=u*u*(3-2*u);v=v*v*(3-2*v);double a=hash(ix,iz,s)*(1-u)+hash(ix+1,iz,s)*u,b=hash(ix,iz+1,s)*(1-u)+hash(ix+1,iz+1,s)*u;return a*(1-v)+b*v;}
    /**
     * This overwrites, so the later step in plan wins at a shared position.
     */
    private static void put(Map<BlockPos,BlockState>m,BlockPos c,int x,int y,int z,Block b){m.put(c.offset(x,y,z),b.defaultBlockState());}
    private CelestialTempleV3Builder(){}
}
