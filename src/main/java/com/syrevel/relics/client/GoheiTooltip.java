/*
 * Draws a custom item tooltip framed by animated rings and a spinning two-tone disc. It sizes the
 * box from the components with a 70-pixel minimum height, then clamps the ring centre so the ring
 * fits on screen and clamps the box around it. Rings are drawn both behind and in front of the
 * box, and the disc is clipped to the box interior. Text and then images are drawn on top; gohei
 * switches the palette and textures one half of the disc.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.mixin.GoheiTooltipBlitAccessor;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.joml.Vector2ic;

public final class GoheiTooltip {
    private static final Identifier STONE_TEXTURE=SyrevelRelics.id("textures/gui/crying_obsidian_fine_64.png");
    private GoheiTooltip() {}
    public static void render(GuiGraphicsExtractor g, Font font, List<ClientTooltipComponent> components, int mouseX, int mouseY, ClientTooltipPositioner positioner, boolean gohei) {
        TooltipTransition.Frame frame=TooltipTransition.frame(); double time=frame.time(), open=frame.reveal(); int width=0, height=components.size()==1?-2:0; for (ClientTooltipComponent c : components) { width=Math.max(width,c.getWidth(font)); height+=c.getHeight(font); }
        // contentHeight keeps the real component height for extractImage, while the box itself is
        // at least 70 pixels tall.
        int contentHeight=height; height=Math.max(70,height); Vector2ic position=positioner.positionTooltip(g.guiWidth(),g.guiHeight(),mouseX,mouseY,width,height);
        // The ring radius follows the box diagonal × .55 plus 20, so a 100×70 box gives about 87.
        // It is capped at 45% of the smaller screen side minus 5, and that cap never drops below
        // 12.
        double radius=Math.min(Math.hypot(width,height)*.55+20,Math.max(12,Math.min(g.guiWidth(),g.guiHeight())*.45-5));
        double cx=position.x()+width*.5, cy=position.y()+height*.5;
        // The centre is clamped so the ring keeps 4 pixels from each screen edge. The box is then
        // clamped inside the screen and the centre recomputed from it, so the box and rings stay
        // concentric.
        cx=Math.max(radius+4,Math.min(g.guiWidth()-radius-4,cx)); cy=Math.max(radius+4,Math.min(g.guiHeight()-radius-4,cy));
        int x=Math.max(4,Math.min(g.guiWidth()-width-4,(int)(cx-width*.5))), y=Math.max(4,Math.min(g.guiHeight()-height-4,(int)(cy-height*.5)));
        // The ring radius grows from 84% to 100% as open goes from 0 to 1.
        cx=x+width*.5; cy=y+height*.5; var rings=GoheiTooltipBarrier.create(radius*(.84+.16*open),time,open,gohei);
        // The rings drawn with false go under the box fill; the same rings drawn with true go over
        // the borders.
        HakkeroTooltipRings.draw(g,rings,cx,cy,false); g.fill(x-4,y-4,x+width+4,y+height+4,0xF0100010);
        g.fillGradient(x-4,y-4,x+width+4,y-3,gohei?0xB47C57AD:0xB4E18A9D,gohei?0xA04B428A:0xA08B73BF);
        g.fill(x-4,y+height+3,x+width+4,y+height+4,gohei?0x80503970:0x807E415B);
        g.fill(x-4,y-3,x-3,y+height+3,gohei?0x80503970:0x807E415B); g.fill(x+width+3,y-3,x+width+4,y+height+3,gohei?0x80503970:0x807E415B); HakkeroTooltipRings.draw(g,rings,cx,cy,true);
        // The scissor keeps the disc inside the box, and finally releases it even if drawing
        // throws.
        g.enableScissor(x-3,y-3,x+width+3,y+height+3); try { orb(g,x+width*.82,y+height*.5,Math.max(52,height*.78)*.8,time,open,gohei); } finally { g.disableScissor(); }
        // All text is drawn before any images. Both loops add two extra pixels after the first
        // component so text and images line up.
        int ty=y; for (int i=0; i<components.size(); i++) { components.get(i).extractText(g,font,x,ty); ty+=components.get(i).getHeight(font)+(i==0?2:0); }
        ty=y; for (int i=0; i<components.size(); i++) { components.get(i).extractImage(font,x,ty,width,contentHeight,g); ty+=components.get(i).getHeight(font)+(i==0?2:0); }
    }
    /**
     * Works in a disc space where radius 32 maps to size pixels, bobbing by .65 and turning slowly
     * with time. Every alpha rises with open.
     */
    private static void orb(GuiGraphicsExtractor g, double cx, double cy, double size, double time, double open, boolean gohei) { g.pose().pushMatrix(); try { g.pose().translate((float)cx,(float)(cy+Math.sin(time*1.2)*.65)); float s=(float)(size/32*(.94+.06*open)); g.pose().scale(s,s); g.pose().rotate((float)(-time*.17));
        int red=(int)(116*open)<<24|0xD73545, white=(int)(112*open)<<24|0xFFF3F0, outline=(int)(100*open)<<24|(gohei?0x684085:0x8D2134);
        // An outline disc of radius 33 is drawn one 1-unit row per y, sampled at the row's centre.
        for (int y=-33; y<33; y++) { double cy2=y+.5; double dx=Math.sqrt(Math.max(0,33*33-cy2*cy2)); span(g,-dx,y,dx*2,1,outline); }
        // Each row of the radius-32 disc is split at px. On the top half px follows a radius-16
        // semicircle around y=-16, and below it follows the mirrored one around y=16, giving an
        // S-shaped boundary. The left part is white and the right part red or stone.
        for (int y=-32; y<32; y++) { double cy2=y+.5; double dx=Math.sqrt(Math.max(0,32*32-cy2*cy2)), centerY=cy2<0?-16:16; double px=Math.sqrt(Math.max(0,16*16-(cy2-centerY)*(cy2-centerY)))*(cy2<0?1:-1); span(g,-dx,y,dx+px,1,white); if (gohei) stoneSpan(g,px,y,dx-px,1,open); else span(g,px,y,dx-px,1,red); }
        dot(g,0,-16,4.3,red,gohei,open); dot(g,0,16,4.3,white,false,open); } finally { g.pose().popMatrix(); } }
    /**
     * Rows run from floor(-r) to ceil(r)-1, so r=4.3 gives y=-5..4. Only the upper dot receives
     * the gohei flag, so only it can be stone.
     */
    private static void dot(GuiGraphicsExtractor g, double cx, double cy, double r, int color, boolean gohei, double open) { for (int y=(int)Math.floor(-r); y<Math.ceil(r); y++) { double dy=y+.5, dx=Math.sqrt(Math.max(0,r*r-dy*dy)); if (gohei) stoneSpan(g,cx-dx,cy+y,dx*2,1,open); else span(g,cx-dx,cy+y,dx*2,1,color); } }
    private static void stoneSpan(GuiGraphicsExtractor g, double x, double y, double width, double height, double open) {
        if (width<=0||height<=0) return; int alpha=(int)(176*open);
        // UVs come from the span's own position over 64, mapping disc coordinates -32..32 to 0..1.
        // The texture therefore stays fixed to the disc instead of stretching per row.
        g.pose().pushMatrix(); try { g.pose().translate((float)x,(float)y); g.pose().scale((float)width,(float)height); ((GoheiTooltipBlitAccessor)g).gohei$blit(RenderPipelines.GUI_TEXTURED,STONE_TEXTURE,0,1,0,1,(float)((x+32)/64),(float)((x+width+32)/64),(float)((y+32)/64),(float)((y+height+32)/64),alpha<<24|0xFFFFFF); } finally { g.pose().popMatrix(); }
    }
    private static void span(GuiGraphicsExtractor g, double x, double y, double width, double height, int color) {
        // fill takes int corners, so a unit square is drawn through a scaled matrix to get
        // fractional positions and widths.
        if (width<=0) return; g.pose().pushMatrix(); try { g.pose().translate((float)x,(float)y); g.pose().scale((float)width,(float)height); g.fill(0,0,1,1,color); } finally { g.pose().popMatrix(); }
    }
}
