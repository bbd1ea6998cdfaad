/*
 * Receives hit packets, keeps at most 24 live hits keyed by target entity and clamped variant, and
 * draws each as flickering arcs and a soft mist around its target. The receiver merges a packet
 * into any live pulse for the same key and evicts the least recently touched entry when the map is
 * full. Each frame, END_EXTRACTION rebuilds an immutable list of Frame snapshots, and
 * COLLECT_SUBMITS reads only that list to submit geometry. The hit map, frame list and tracked
 * level are all cleared whenever the client level changes or on disconnect.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.entity.CelestialSigil;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.network.HisouQiHitPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client receiver and renderer for HISOU Qi hits: spiral lightning arcs and a central mist. */
public final class HisouQiHitEffects {
	/**
	 * A pulse expires 20 ticks after its last refresh, which matches the 3-tick hold plus 17-tick
	 * fade in fade.
	 */
	private static final int LIFETIME_TICKS = 20;
	/**
	 * Access order makes both get and put move a key to the end, so the iterator's first key is
	 * the least recently touched one.
	 */
	private static final Map<Key, Hit> HITS = new LinkedHashMap<>(32, 0.75F, true);
	/**
	 * Written by the extraction callback and read by the submit callback; it is replaced whole,
	 * never changed in place.
	 */
	private static List<Frame> frames = List.of();
	private static ClientLevel world;

	/** Clears active hits when the world changes or on disconnect. */
	private static void reset(ClientLevel level) {
		// Identity check: the same level keeps its hits, while reset(null) on disconnect sets
		// world to null so both callbacks return early.
		if (world == level) return;
		world = level;
		HITS.clear();
		frames = List.of();
	}

	/** Tint keyed by variant. */
	public static int color(int variant) {
		// Plain 24-bit RGB; vertex ORs the alpha into the top byte. The receiver clamps variants
		// to 0..2, so variant 2 is white.
		return switch (variant) {
			case 0 -> 0xFFBD75;
			case 1 -> 0xB4E5FF;
			default -> 0xFFFFFF;
		};
	}

	/** Opacity rises from 85% to full over 1.5 ticks, holds for 3 ticks after the last refresh,
	 *  then fades out over 17 ticks. */
	public static double fade(double age, double sinceRefresh) {
		// Negative or non-finite inputs give zero opacity, including the infinite gap from a pulse
		// that never had mist.
		if (age < 0 || sinceRefresh < 0 || !Double.isFinite(age) || !Double.isFinite(sinceRefresh)) return 0;
		// Age 0 gives 0.85, age 0.75 gives 0.925, and age 1.5 or more gives 1.0.
		double pop = 0.85 + 0.15 * Math.clamp(age / 1.5, 0.0, 1.0);
		// sinceRefresh up to 3 keeps full opacity; 11.5 gives (11.5 - 3) / 17 = 0.5, so half; 20
		// gives zero.
		return pop * (1 - Math.clamp((sinceRefresh - 3) / 17, 0.0, 1.0));
	}

	/** One independently fading arc layer and one independently fading central mist layer. */
	public record Pulse(double started, double refreshed, double mistRefreshed) {
		/** Keeps the start of a live pulse, refreshes its expiry, and refreshes the mist only when the packet carries it. */
		public static Pulse receive(Pulse previous, double now, boolean mist) {
			// An expired pulse counts as absent, so a new hit restarts the pop-in age and drops
			// the old mist time.
			if (previous != null && previous.expired(now)) previous = null;
			// Negative infinity makes now minus mistRefreshed infinite, which fade turns into zero
			// mist opacity.
			return new Pulse(previous == null ? now : previous.started, now,
				mist ? now : previous == null ? Double.NEGATIVE_INFINITY : previous.mistRefreshed);
		}
		/**
		 * A refresh stamped later than now also counts as expired.
		 */
		public boolean expired(double now) { return now < refreshed || now - refreshed >= LIFETIME_TICKS; }
		public double arcOpacity(double now) { return fade(now-started, now-refreshed); }
		public double mistOpacity(double now) { return fade(now-started, now-mistRefreshed); }
	}

	public static void initialize() {
		// The handler defers its work to the client's main thread through execute.
		ClientPlayNetworking.registerGlobalReceiver(HisouQiHitPayload.ID, (packet,context)->context.client().execute(()->{
			var mc=context.client(); reset(mc.level); if(world==null) return;
			// Includes the partial tick so pulse times use the same fractional-tick clock as the
			// render callback.
			double now=world.getGameTime()+mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
			// Expired hits are pruned before the cap check, so dead entries never force an
			// eviction.
			HITS.values().removeIf(h->h.pulse.expired(now));
			Key key=new Key(packet.entity(),Math.clamp(packet.variant(),0,2));
			// Only a new key evicts; refreshing an existing key at the cap does not.
			Hit old=HITS.get(key); if(old==null&&HITS.size()>=24) HITS.remove(HITS.keySet().iterator().next());
			// The newest payload replaces the stored one, so the fallback position and size follow
			// the latest packet while the pulse start is kept.
			HITS.put(key,new Hit(packet,Pulse.receive(old==null?null:old.pulse,now,packet.mist())));
		}));
		ClientPlayConnectionEvents.DISCONNECT.register((handler,mc)->reset(null));
		LevelRenderEvents.END_EXTRACTION.register(context->{
			var mc=Minecraft.getInstance(); reset(mc.level); if(world==null) return;
			double delta=mc.getDeltaTracker().getGameTimeDeltaPartialTick(false), now=world.getGameTime()+delta;
			HITS.values().removeIf(h->h.pulse.expired(now));
			ArrayList<Frame> next=new ArrayList<>();
			for(var entry:HITS.entrySet()) {
				Hit hit=entry.getValue(); HisouQiHitPayload data=hit.data;
				Entity e=world.getEntity(data.entity());
				// Without a loaded entity the packet's coordinates are used; otherwise the
				// interpolated position, lifted by half the bounding-box height.
				Vec3 pos=e==null?new Vec3(data.x(),data.y(),data.z()):
					e.getPosition((float)delta).add(0,e.getBbHeight()*0.5,0);
				int variant=entry.getKey().variant;
				// The seed depends only on entity id and variant, so the layout does not change
				// between refreshes.
				long seed=data.entity()*7919L+variant*104729L;
				double age=now-hit.pulse.started; double width=Math.max(data.width(),0.3), height=Math.max(data.height(),0.4);
				// Both layers share seed, age and size; only their opacities differ.
				Impact arcs=new Impact(variant,seed,age,hit.pulse.arcOpacity(now),width,height);
				Impact mist=new Impact(variant,seed,age,hit.pulse.mistOpacity(now),width,height);
				next.add(new Frame(pos,arcs,mist));
			}
			frames=List.copyOf(next);
		});
		LevelRenderEvents.COLLECT_SUBMITS.register(context->{
			if(frames.isEmpty()||GoheiShaderCompat.isShadowPass()) return;
			Vec3 camera=context.levelState().cameraRenderState.pos;
			Quaternionf rotation=new Quaternionf(context.levelState().cameraRenderState.orientation);
			Vector3f right=rotation.transform(new Vector3f(1,0,0)), up=rotation.transform(new Vector3f(0,1,0));
			Vec3 cameraRight=new Vec3(right.x,right.y,right.z), cameraUp=new Vec3(up.x,up.y,up.z);
			for(var frame:frames) {
				// Beyond 64 blocks a hit is skipped; between 32 and 64 it gets half detail, e.g.
				// range 40 gives scale 0.5, 6 puffs and 4 arcs.
				double range=camera.distanceTo(frame.position); if(range>64) continue;
				double distanceScale=range>32?0.5:1;
				PoseStack pose=new PoseStack(); pose.translate(frame.position.subtract(camera));
				// With a shader pack active the translucent entity type is used instead of the
				// eyes type.
				RenderType material=GoheiShaderCompat.isShaderPackActive()
					?RenderTypes.entityTranslucent(CelestialSigil.WHITE):RenderTypes.eyes(CelestialSigil.WHITE);
				context.submitNodeCollector().submitCustomGeometry(pose,material,(p,out)->{
					mist(p,out,frame.mist,cameraRight,cameraUp,distanceScale);
					bolts(p,out,frame.arcs,cameraRight,cameraUp,distanceScale);
				});
				if(SoftGlow.enabled()&&range<48) { // cheap camera-facing halo
					// The halo takes its opacity from the mist while the mist is visible,
					// otherwise from the arcs.
					Impact hit=frame.mist.opacity>0?frame.mist:frame.arcs;
					Vec3 center=cameraRight.cross(cameraUp).normalize().scale(hit.width*0.6+0.05);
					// Mist uses base alpha 0x38 and arcs only 0x1D; mist at opacity 0.5 and range
					// 40 gives 56 * 0.5 * 0.5 = 14.
					int alpha=(int)(((frame.mist.opacity>0?0x38:0x1D)*hit.opacity)*distanceScale);
					context.submitNodeCollector().order(1).submitCustomGeometry(pose,SoftGlow.layer(),
						(p,out)->SoftGlow.halo(p,out,center,cameraRight.scale(0.24+hit.width*0.7),
							cameraUp.scale(0.22+hit.height*0.63),color(hit.variant),alpha));
				}
			}
		});
	}

	/** Draws 6 to 10 warped, soft-edged mist puffs around the target, seeded per target and variant. */
	public static void mist(PoseStack.Pose pose, VertexConsumer out, Impact hit, Vec3 right, Vec3 up, double detail) {
		if(hit.opacity<=0) return;
		Vec3 towardCamera=right.cross(up).normalize();
		// Half detail gives 6 puffs instead of 10; size is clamped to width 0.3..4.0 and height
		// 0.4..5.0.
		int puffCount=detail<1?6:10; double width=Math.clamp(hit.width,0.3,4.0), height=Math.clamp(hit.height,0.4,5.0);
		// Values are drawn in a fixed order per puff, so adding or reordering nextDouble calls
		// changes every later puff.
		var random=HakkeroRandomCache.sequence(hit.seed,64);
		for(int puff=0;puff<puffCount;puff++) {
			double angle=random.nextDouble()*Math.PI*2, radius=random.nextDouble()*0.6+0.25;
			Vec3 center=right.scale(Math.cos(angle)*width*0.55).add(up.scale((random.nextDouble()-0.5)*height*0.85)).add(towardCamera.scale(Math.sin(angle)*width*0.4+0.1));
			center = center.add(up.scale(0.08+0.1*Math.sin(hit.age*0.16+angle)));
			// Push the puff out to the camera-facing side of the target's box.
			center = visibleSurface(center,towardCamera,hit.width,hit.height);
			// Example: width 1, radius 0.5 and a zero sine term give (0.55 + 0.15) * 0.5 * 1.15 =
			// 0.4025.
			double size=(width*0.55+0.15)*radius*(1+0.22*Math.sin(hit.age*0.15+angle))*1.15;
			// Cap the puff size.
			size=Math.clamp(size,0.18,1.78);
			// Four rings of 13 points: slice 12 repeats the angle of slice 0 to close the shape,
			// and level 0 (t = 0) collapses to the center.
			Vec3[][] ring=new Vec3[4][13];
			// Alpha falls from 88 at the center to 0 at the outer ring, which gives the soft edge.
			int[] alpha={88,55,16,0};
			for(int level=0;level<4;level++) for(int slice=0;slice<=12;slice++) {
				double theta=slice*Math.PI/6, t=level/3.0, warp=1+0.1*Math.sin(theta*3+angle+hit.age*0.08)+0.06*Math.cos(theta*5-angle);
				ring[level][slice]=center.add(right.scale(Math.cos(theta)*size*t*warp)).add(up.scale(Math.sin(theta)*size*t*warp*1.15));
			}
			for(int level=0;level<3;level++) for(int slice=0;slice<12;slice++) {
				Vec3[] poly={ring[level][slice],ring[level][slice+1],ring[level+1][slice+1],ring[level+1][slice]};
				for(int side=0;side<2;side++) for(int index=0;index<4;index++) {
					// Each quad is emitted twice with reversed winding so it is visible from both
					// sides; points 0 and 1 lie on the inner ring and take its alpha.
					int source=side==0?index:3-index; int levelAlpha=alpha[source<2?level:level+1];
					vertex(pose,out,poly[source],color(hit.variant),(int)(hit.opacity*levelAlpha));
				}
			}
		}
	}

	/** Draws 4 to 9 short spiral lightning arcs that flicker in 4-tick cycles. */
	public static void bolts(PoseStack.Pose pose, VertexConsumer out, Impact hit, Vec3 right, Vec3 up, double detail) {
		if(hit.opacity<=0) return;
		Vec3 toward=right.cross(up).normalize();
		int count=detail<1?4:9; double width=Math.clamp(hit.width,0.3,4.0), height=Math.clamp(hit.height,0.4,5.0);
		// Example: width 1 and height 2 give sqrt(2) = 1.414, within range, times 1.15 = 1.626.
		double scale=Math.clamp(Math.sqrt(width*height),0.65,2.2)*1.15;
		for(int index=0;index<count;index++) {
			// Each arc is offset 0.83 ticks in a 4-tick cycle; e.g. age 5 and index 1 give phase
			// 1.4575, cycle 1 and alpha 0.4575.
			double phase=(hit.age+index*0.83)/4.0; long cycle=(long)Math.floor(phase); double alpha=phase-cycle;
			// Mixing the cycle into the seed gives each arc a new shape in every cycle.
			var random=HakkeroRandomCache.sequence(hit.seed+index*8191L+cycle*97L,48); double turn=random.nextDouble()*Math.PI*2, y=(random.nextDouble()-.5)*height*0.65, climb=(random.nextDouble()-.5)*1.5*scale;
			Vec3 previous=null;
			for(int step=0;step<=7;step++) {
			// Eight points sweep 1.5 radians around a horizontal circle of radius width * 0.66 +
			// 0.05 while rising from y by climb, with jitter.
			double t=step/7.0, a=turn+t*1.5, lift=y+t*climb+(random.nextDouble()-.5)*0.16*scale; Vec3 point=new Vec3(Math.cos(a)*(width*0.66+0.05),lift,Math.sin(a)*(width*0.66+0.05)).add(right.scale((random.nextDouble()-.5)*0.15*scale));
			point = visibleSurface(point,toward,hit.width,hit.height);
			// Segments start at the second point; brightness follows sin(pi * alpha), zero at both
			// ends of the cycle and highest in the middle.
			if(previous!=null) HakkeroEffects.sparkLine(pose,out,previous,point,toward,0.005*Math.sqrt(scale),color(hit.variant),(int)(255*hit.opacity*Math.sin(Math.PI*alpha)));
			previous=point;
			}
		}
	}

	/** Pushes a point toward the camera so it lies at least on the camera-facing side of the target's box. */
	public static Vec3 visibleSurface(Vec3 point, Vec3 towardCamera, double width, double height) {
		// Extent of the target box along the camera axis plus a 0.045 margin; facing (0, 0, 1)
		// with width 1 gives 0.545, so a point at dot 0.2 moves 0.345.
		double front=(Math.abs(towardCamera.x)+Math.abs(towardCamera.z))*width*0.5+Math.abs(towardCamera.y)*height*0.5+0.045;
		return point.add(towardCamera.scale(Math.max(0,front-point.dot(towardCamera))));
	}

	private static void vertex(PoseStack.Pose p, VertexConsumer out, Vec3 point, int color, int alpha) {
		// Fixed center UV, full-bright light and an upward normal, so color and alpha alone set
		// each vertex's look.
		out.addVertex(p,(float)point.x,(float)point.y,(float)point.z).setColor((alpha<<24)|color).setUv(.5F,.5F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(p,0,1,0);
	}

	private HisouQiHitEffects() {}
	/**
	 * Because the variant is part of the key, one entity can carry up to three hits at once.
	 */
	private record Key(int entity,int variant) {}
	private record Hit(HisouQiHitPayload data,Pulse pulse) {}
	/** Snapshot for one target/variant. Both layers follow the tracked entity when it is loaded. */
	public record Impact(int variant,long seed,double age,double opacity,double width,double height) {}
	private record Frame(Vec3 position,Impact arcs,Impact mist) {}
}
