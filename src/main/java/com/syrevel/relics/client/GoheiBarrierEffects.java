/*
 * Draws a rotating square barrier around every living, non-spectator player who is using the
 * Hakurei gohei item. At the end of each level extraction, it rebuilds an immutable list of
 * visuals from the players. Each player keeps an entry while the item is in use, and that entry
 * becomes a six-tick fade-out tail once use stops; both maps are wiped when the client level
 * changes. The submit phase reads that list, fades and thins each visual by camera distance and by
 * how many are on screen, and emits four rotated layers per visual: cached border geometry,
 * sliding dashes, streams and sparkles.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.entity.CachedEffectMesh;
import com.syrevel.relics.client.render.entity.CelestialSigil;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.joml.Vector3d;

public final class GoheiBarrierEffects {
    /**
     * age is in ticks, including the partial tick; time is age/20, so it counts seconds; opacity
     * is 1 for live players and decays for tails.
     */
    private record Visual(Vec3 center, double age, double time, double opacity) {}
    /**
     * stopped holds the interpolated game time at which the player stopped using the item.
     */
    private record Tail(Visual visual, double stopped) {}
    /**
     * ACTIVE and TAILS are keyed by player UUID and are only read and written inside the two
     * registered callbacks. frame is replaced wholesale, so the submit callback iterates a
     * finished list. world is compared by identity to detect a level change.
     */
    private static final Map<UUID, Visual> ACTIVE = new HashMap<>(); private static final Map<UUID, Tail> TAILS = new HashMap<>(); private static List<Visual> frame = List.of(); private static Object world;
    private static final Quaterniond IDENTITY = new Quaterniond(); private static final Vector3d NORMAL = new Vector3d(0, 0, 1);
    private static final RenderType LAYER = SupernovaRenderTypeInvoker.createCosmos("syrevel_gohei_barrier", RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE).useOverlay().withTexture("Sampler0", CelestialSigil.WHITE).createRenderSetup());
    /**
     * Captured once as 3 glow layers × 4 edges × 2 sides, giving 24 strips. r=1/√2 puts the
     * square's corners on the unit circle, so the later pose scale sets the corner distance. The
     * second side is 5% smaller and sits at z=.025, so the two outlines separate slightly in
     * depth.
     */
    private static final CachedEffectMesh BORDER = CachedEffectMesh.capture(v -> { var pose=new PoseStack().last(); double r=1/Math.sqrt(2); for (int layer=0; layer<3; layer++) for (int edge=0; edge<4; edge++) for (int side=0; side<2; side++) { double radius=r*(side==0?1:.95), z=side==0?-.025:.025; Vector3d a=GoheiBarrierPattern.squarePoint(IDENTITY,radius,edge,0,z), b=GoheiBarrierPattern.squarePoint(IDENTITY,radius,edge,1,z); lineLayer(pose,v,a,b,.045*.25,side==0?0x727AFF:0xAAA0FF,.86,layer); } }, false);
    private GoheiBarrierEffects() {}
    public static void initialize() {
        // Any level change, including to null, drops all state, so tails from the old world never
        // render in the new one.
        LevelRenderEvents.END_EXTRACTION.register(context -> { Minecraft client=Minecraft.getInstance(); if (world!=client.level) { ACTIVE.clear(); TAILS.clear(); frame=List.of(); world=client.level; }
            // now adds the partial tick to the game time, so tail ages advance smoothly between
            // ticks.
            if (client.level==null) return; float delta=client.getDeltaTracker().getGameTimeDeltaPartialTick(false); double now=client.level.getGameTime()+delta; Set<UUID> live=new HashSet<>(); List<Visual> next=new ArrayList<>();
            // Using the item again removes any fading tail, so a player never has both a live
            // visual and a tail at once.
            for (AbstractClientPlayer player : client.level.players()) if (player.isAlive() && !player.isSpectator() && player.isUsingItem() && player.getUseItem().is(ModItems.HAKUREI_GOHEI)) { double age=player.getTicksUsingItem()+delta; Vec3 center=player.getPosition(delta).add(0,player.getBbHeight()*.5,0); Visual visual=new Visual(center,age,age/20,1); UUID id=player.getUUID(); live.add(id); ACTIVE.put(id,visual); TAILS.remove(id); next.add(visual); }
            // Players that no longer qualify become tails stamped with now. A tail expires after 6
            // ticks, or when now is earlier than its stamp, which happens if game time goes
            // backwards.
            ACTIVE.entrySet().removeIf(e -> { if (live.contains(e.getKey())) return false; TAILS.put(e.getKey(), new Tail(e.getValue(), now)); return true; }); TAILS.entrySet().removeIf(e -> now-e.getValue().stopped>=6 || now<e.getValue().stopped);
            // A tail keeps its last centre and age, but its time keeps advancing so the rotation
            // continues. Its opacity falls as 1-ease(stopped/6): 3 ticks after stopping it is 0.5.
            for (Tail tail : TAILS.values()) { Visual v=tail.visual; double stopped=now-tail.stopped; next.add(new Visual(v.center,v.age,v.time+stopped/20,1-ease(stopped/6))); } frame=List.copyOf(next); });
        // complexity spreads a budget of four full-detail visuals: 1 to 4 visuals each get 1, and
        // 8 visuals each get 0.5. Shadow passes draw nothing.
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> { if (frame.isEmpty() || GoheiShaderCompat.isShadowPass()) return; boolean softGlow=SoftGlow.enabled(); Vec3 cam=context.levelState().cameraRenderState.pos; double complexity=Math.min(1,4/(double)Math.max(1,frame.size()));
            // Visuals beyond 80 blocks are culled. fade ramps in over the first 7 ticks of use and
            // out between 64 and 80 blocks (72 blocks halves it). lod drops from 1 at 12 blocks to
            // .25 at 64 and beyond, then is multiplied by complexity. radius grows from 1.05 to 3
            // over 7 ticks.
            for (Visual visual : frame) { double dist=cam.distanceTo(visual.center); if (dist>80) continue; double fade=visual.opacity*ease(visual.age/7)*(1-ease((dist-64)/16)); if (fade<=.002) continue; double lod=(1-.75*ease((dist-12)/52))*complexity; double radius=3*(.35+.65*ease(visual.age/7)); PoseStack pose=new PoseStack(); pose.translate(visual.center.subtract(cam));
                // Each of the four layers gets its own rotation, a slightly faster spin and a 7.5%
                // smaller scale, so layer 3 sits at .775×radius. push/pop keeps these transforms
                // from stacking across layers. l copies layer because the lambda needs an
                // effectively final value. With soft glow on, an extra stroke of the plain square
                // outline is submitted at order 1.
                for (int layer=0; layer<4; layer++) { pose.pushPose(); pose.mulPose(new Quaternionf(GoheiBarrierPattern.rotation(layer,visual.time*1.8*(1+layer*.08)))); pose.scale((float)(radius*(1-layer*.075)),(float)(radius*(1-layer*.075)),(float)(radius*(1-layer*.075))); final int l=layer; RenderType type= softGlow ? LAYER : RenderTypes.entityTranslucent(CelestialSigil.WHITE); context.submitNodeCollector().submitCustomGeometry(pose,type,(entry,v)-> { BORDER.draw(entry,v,fade,0,false); movingGeometry(entry,v,l,visual.time,fade,lod); }); if (softGlow) context.submitNodeCollector().order(1).submitCustomGeometry(pose,SoftGlow.layer(),(entry,out)-> { double r=1/Math.sqrt(2); for (int edge=0; edge<4; edge++) { Vector3d a=GoheiBarrierPattern.squarePoint(IDENTITY,r,edge,0,0), b=GoheiBarrierPattern.squarePoint(IDENTITY,r,edge,1,0); SoftGlow.stroke(entry,out,new Vec3(a.x,a.y,a.z),new Vec3(b.x,b.y,b.z),new Vec3(0,0,1),.094*.5,0x9CA3FF,(int)(100*fade)); } }); pose.popPose(); }
            } });
    }
    /**
     * Adds the parts that BORDER cannot cache because they depend on time: sliding dashes on the
     * square, spiral streams and orbiting sparkles.
     */
    private static void movingGeometry(com.mojang.blaze3d.vertex.PoseStack.Pose pose, VertexConsumer v, int layer, double time, double fade, double lod) {
        // Six dashes per edge, each 2.4% of the edge long, slide along it as time grows. The %1
        // wraps each dash back to the edge start, and the layer term staggers the layers.
        double r=1/Math.sqrt(2); for (int edge=0; edge<4; edge++) for (int i=0; i<6; i++) { double t=(i/6.0+time*.055+layer*.11)%1; Vector3d a=GoheiBarrierPattern.squarePoint(IDENTITY,r*.974,edge,t-.012,0), b=GoheiBarrierPattern.squarePoint(IDENTITY,r*.974,edge,t+.012,0); for (int pass=0; pass<3; pass++) lineLayer(pose,v,a,b,.035*.25,0xAAA0FF,fade*.68*lod,pass); }
        // Only layers 0 and 1 draw streams. i*7%18 visits 0..17 in a scattered order, so 18*lod
        // sets how many of the 18 particles show. With lod .5, only the nine ranked below 9 are
        // admitted, spread along the arm rather than cut from one end. The envelope fades a
        // particle in over the first 1/7 of t and out over the last 1/8. The tangent is a finite
        // difference over .001 of t.
        if (layer>=2) return; for (int arm=0; arm<4; arm++) for (int i=0; i<18; i++) { double admitted=Math.clamp(18*lod-(i*7%18),0,1); if (admitted<=.003) continue; double t=(i/18.0+time*.14+layer*.07)%1; double envelope=ease(t*7)*ease((1-t)*8)*fade*admitted; if (envelope<=.003) continue; Vector3d p=GoheiBarrierPattern.streamPoint(IDENTITY,1,arm,t,layer), tan=GoheiBarrierPattern.streamPoint(IDENTITY,1,arm,t+.001,layer).sub(p).normalize(), side=new Vector3d(NORMAL).cross(tan).normalize(); int shine=(arm+layer)%2==0 ? 0xF05B72 : 0xFFF4F4; double alpha=envelope*(.48+.52*t);
            // Three stacked quads are drawn: a wide faint halo, a body, and a narrow white core.
            rectangle(pose,v,p,tan,side,.034*1.2,.018*1.2,shine,alpha*28); rectangle(pose,v,p,tan,side,.024,.009,shine,alpha*192); rectangle(pose,v,p,tan,side,.024*.52,.006*.48,0xFFFFFF,alpha*225); }
        // Eight sparkles orbit at a radius oscillating between .69 and .83; layer 0 turns one way
        // and layer 1 the other. Each is an axis-aligned square in the layer's rotated plane.
        for (int i=0; i<8; i++) { double angle=i*Math.PI/4+time*(layer==0?.1:-.12), radius=.76+.07*Math.sin(time*.6+i); Vector3d p=new Vector3d(Math.cos(angle)*radius,Math.sin(angle)*radius,.08*Math.sin(angle*2)); Vector3d x=new Vector3d(1,0,0), y=new Vector3d(0,1,0); rectangle(pose,v,p,x,y,.055*.5,.055*.5,0xF2B4D7,19*fade*lod); rectangle(pose,v,p,x,y,.022*.5,.022*.5,0xFFFFFF,118*fade*lod); }
    }
    /**
     * Smoothstep clamped to [0,1], with zero slope at both ends: ease(0)=0, ease(.5)=.5,
     * ease(1)=1.
     */
    private static double ease(double x) { x=Math.clamp(x,0,1); return x*x*(3-2*x); }
    /**
     * layer chooses the pass: 0 is 3.8× wide at alpha factor 26, 1 is normal width at 180, and 2
     * is a .28× core in a fixed colour at 210. Segments shorter than 1e-8 are dropped, since a
     * zero tangent cannot be normalised.
     */
    private static void lineLayer(PoseStack.Pose pose, VertexConsumer v, Vector3d a, Vector3d b, double thickness, int color, double opacity, int layer) { Vector3d tangent=new Vector3d(b).sub(a); double length=tangent.length(); if (length<1e-8) return; tangent.div(length); Vector3d side=new Vector3d(NORMAL).cross(tangent).normalize(), center=new Vector3d(a).add(b).mul(.5); rectangle(pose,v,center,tangent,side,length*.5,thickness*(layer==0?3.8:layer==1?1:.28)*.5,layer==2?0xECEEFF:color,opacity*(layer==0?26:layer==1?180:210)); }
    /**
     * Alpha is clamped to 0..255, and quads at 1 or below are skipped. rgb is ORed under the alpha
     * byte, so it must fit in 24 bits. Corners are emitted in loop order around the quad.
     */
    private static void rectangle(PoseStack.Pose pose, VertexConsumer v, Vector3d center, Vector3d tangent, Vector3d side, double halfLength, double halfWidth, int rgb, double alphaValue) { int alpha=(int)Math.clamp(alphaValue,0,255); if (alpha<=1) return; int color=alpha<<24|rgb; vertex(pose,v,center,tangent,side,-halfLength,-halfWidth,color); vertex(pose,v,center,tangent,side,halfLength,-halfWidth,color); vertex(pose,v,center,tangent,side,halfLength,halfWidth,color); vertex(pose,v,center,tangent,side,-halfLength,halfWidth,color); }
    /**
     * Every vertex samples the texture's centre, is full-bright and shares the +z normal of the
     * layer plane.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer v, Vector3d c, Vector3d t, Vector3d s, double u, double d, int color) { v.addVertex(pose,(float)(c.x+t.x*u+s.x*d),(float)(c.y+t.y*u+s.y*d),(float)(c.z+t.z*u+s.z*d)).setColor(color).setUv(.5f,.5f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(pose,0,0,1); }
}
