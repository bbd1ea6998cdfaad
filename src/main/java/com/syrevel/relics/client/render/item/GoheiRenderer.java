/*
 * Builds and animates an item model whose geometry comes from a block-model style JSON. load turns
 * the elements into textured quads, curves the paper strips and records the handle boxes as
 * shafts, and the constructor derives a hanging pivot and a rest-pose vertex list for bounds. Each
 * submit draws the rigid pieces, then the two paper chains segment by segment. Per-item Inertia
 * state carries an eased gravity direction and springs between frames. Paper vertices pass through
 * the shafts' contact step in item space before they are emitted.
 */
package com.syrevel.relics.client.render.item;

import com.syrevel.relics.SyrevelRelics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class GoheiRenderer implements SpecialModelRenderer<GoheiRenderer.Motion> {
	/**
	 * extractArgument below fills every field with zero and the NONE context.
	 */
	public record Motion(double time, float movement, int seed, int world, ItemDisplayContext mode) {}
	private record Key(int world, int seed, ItemDisplayContext mode) {}
	/**
	 * State kept for one Key between frames: a clock giving the step since the last frame, one
	 * eased gravity rotation per chain (0 left, 1 right) and two springs per paper segment, so
	 * twenty slots hold ten segments.
	 */
	private static final class Inertia {
		final GoheiAnimationClock clock = new GoheiAnimationClock();
		final Quaternionf[] gravity = {new Quaternionf(), new Quaternionf()};
		final GoheiSpring[][] springs = new GoheiSpring[2][20];
		Inertia() {
			for (GoheiSpring[] chain : springs) {
				for (int i = 0; i < chain.length; i++) chain[i] = new GoheiSpring();
			}
		}
	}
	/**
	 * Access-ordered, so iteration starts at the least recently used key; submit relies on this to
	 * evict.
	 */
	private final Map<Key, Inertia> inertia=new LinkedHashMap<>(128,.75f,true);
	/**
	 * pivot is a fallback the constructor overwrites when white_binding_ vertices exist; vertices
	 * holds rest-pose points already multiplied by geometryScale/16.
	 */
	private Vector3fc[] vertices; private final Vector3f pivot=new Vector3f(2.05f,28.3f,8);
	private record Face(Vector3f[] points,float[] uv,Vector3f normal){}
	private record Piece(String name,List<Face> faces,Vector3f center,float top){}
	private final List<Piece> pieces; private final Identifier texture; private final Identifier handleTexture; private final float geometryScale;
	private final List<GoheiPaperPhysics.Shaft> shafts;
	/**
	 * Pieces arrive in load's units, which are JSON coordinates divided by geometryScale. The
	 * handle id gets textures/ before its path and .png after it, and the item texture is used
	 * when there is none.
	 */
	private GoheiRenderer(List<Piece> pieces, List<GoheiPaperPhysics.Shaft> shafts, String name, float geometryScale, String handle) {
		this.geometryScale=geometryScale;
		this.texture=SyrevelRelics.id("textures/item/"+name+".png");
		this.handleTexture=handle==null?texture:Identifier.parse(handle).withPath(path -> "textures/"+path+".png");
		this.shafts=List.copyOf(shafts);
		this.pieces=List.copyOf(pieces); float top=-Float.MAX_VALUE;
		// The pivot hangs under the highest point of the white_binding_ pieces: x and z are
		// averaged over every vertex within 1e-3 of that top, and y is lowered by .44.
		for(Piece p:pieces) if(p.name.startsWith("white_binding_")) for(Face f:p.faces) for(Vector3f v:f.points) top=Math.max(top,v.y);
		float pivotX=0,pivotZ=0; int count=0;
		for(Piece p:pieces) if(p.name.startsWith("white_binding_")) for(Face f:p.faces) for(Vector3f v:f.points) if(Math.abs(v.y-top)<1.0e-3f){pivotX+=v.x; pivotZ+=v.z; count++;}
		if(count>0) pivot.set(pivotX/count, top-.44f, pivotZ/count);
		List<Vector3fc> bounds=new ArrayList<>();
		for(Piece p:pieces){
			boolean paper=p.name.startsWith("left_paper_")||p.name.startsWith("right_paper_");
			int chain=p.name.startsWith("left")?0:1;
			// Paper names end in two digits, so right_paper_03 gives index 2; any name not
			// starting with left is chain 1.
			int index=paper?Integer.parseInt(p.name.substring(p.name.length()-2))-1:0;
			for(Face f:p.faces) for(Vector3f original:f.points){
				Vector3f v=new Vector3f(original);
				// Places each paper piece's top center on the joint submit uses at rest: ±.12 in x
				// and ±.11 in z, y lowered by .12 for the right chain and 2.05 per earlier
				// segment, e.g. left index 2 sits 4.1 under pivot.y.
				if(paper) v.sub(p.center.x,p.top,p.center.z).add(pivot.x+(chain==0?-.12f:.12f),pivot.y-chain*.12f-index*2.05f,pivot.z+(chain==0?-.11f:.11f));
				// The geometryScale/16 factor matches submit's pose scale and the /16 applied when
				// vertices are emitted.
				bounds.add(v.mul(geometryScale/16));
			}
		}
		vertices=bounds.toArray(Vector3fc[]::new);
	}
	private static Vector3f vec(JsonArray a){return new Vector3f(a.get(0).getAsFloat(),a.get(1).getAsFloat(),a.get(2).getAsFloat());}
	public static GoheiRenderer load(){return load("hakurei_gohei");}
	/**
	 * animation_geometry_scale defaults to 1 and must be finite and positive because every
	 * coordinate is divided by it; any failure while reading or parsing is rethrown as
	 * IllegalStateException.
	 */
	public static GoheiRenderer load(String id){try{try(var reader=Minecraft.getInstance().getResourceManager().getResourceOrThrow(SyrevelRelics.id("models/item/"+id+".json")).openAsReader()){var json=JsonParser.parseReader(reader).getAsJsonObject();float geometryScale=json.has("animation_geometry_scale")?json.get("animation_geometry_scale").getAsFloat():1; boolean handleUvRepeat=json.has("handle_uv_repeat")&&json.get("handle_uv_repeat").getAsBoolean(); JsonObject modelTextures=json.getAsJsonObject("textures"); String handleTexture=modelTextures.has("handle")?modelTextures.get("handle").getAsString():null; if(!(geometryScale>0&&Float.isFinite(geometryScale))) throw new IllegalArgumentException("Invalid animation geometry scale"); var result=new ArrayList<Piece>();var shafts=new ArrayList<GoheiPaperPhysics.Shaft>();
	// Element rotation is applied about its origin, either as one axis with an angle or as x, y, z
	// Euler angles. Handle and tip elements also become Shaft colliders built from that matrix and
	// the scaled box.
	for(var e:json.getAsJsonArray("elements")){var o=e.getAsJsonObject();var a=vec(o.getAsJsonArray("from"));var b=vec(o.getAsJsonArray("to"));a.div(geometryScale);b.div(geometryScale); Vector3f center=new Vector3f(a).add(b).mul(.5f);Matrix4f mat=new Matrix4f();if(o.has("rotation")){var r=o.getAsJsonObject("rotation");var origin=vec(r.getAsJsonArray("origin")).div(geometryScale);mat.translate(origin);if(r.has("axis")){float angle=(float)Math.toRadians(r.get("angle").getAsFloat());switch(r.get("axis").getAsString()){case "x"->mat.rotateX(angle);case "y"->mat.rotateY(angle);default->mat.rotateZ(angle);}}else mat.rotateXYZ(rad(r,"x"),rad(r,"y"),rad(r,"z"));mat.translate(new Vector3f(origin).negate());}String elementName=o.get("name").getAsString(); if(elementName.equals("long_wooden_handle")||elementName.equals("wooden_tip")) shafts.add(GoheiPaperPhysics.Shaft.of(mat,a,b));List<Face> faces=new ArrayList<>();float top=-Float.MAX_VALUE;for(var fe:o.getAsJsonObject("faces").entrySet()){float x1=a.x,y1=a.y,z1=a.z,x2=b.x,y2=b.y,z2=b.z;float[][]q=switch(fe.getKey()){
	// Corners are ordered so that, when drawn, p0 and p1 take uv[0] as u and p0 and p3 take uv[1]
	// as v. top tracks the highest rotated corner and the normal is (p1-p0)×(p2-p0).
	case "north"->new float[][]{{x2,y2,z1},{x2,y1,z1},{x1,y1,z1},{x1,y2,z1}};case "south"->new float[][]{{x1,y2,z2},{x1,y1,z2},{x2,y1,z2},{x2,y2,z2}};case "east"->new float[][]{{x2,y2,z2},{x2,y1,z2},{x2,y1,z1},{x2,y2,z1}};case "west"->new float[][]{{x1,y2,z1},{x1,y1,z1},{x1,y1,z2},{x1,y2,z2}};case "up"->new float[][]{{x1,y2,z1},{x1,y2,z2},{x2,y2,z2},{x2,y2,z1}};default->new float[][]{{x1,y1,z2},{x1,y1,z1},{x2,y1,z1},{x2,y1,z2}};};Vector3f[]p=new Vector3f[4];for(int i=0;i<4;i++){p[i]=mat.transformPosition(new Vector3f(q[i]));top=Math.max(top,p[i].y);}Vector3f n=new Vector3f(p[1]).sub(p[0]).cross(new Vector3f(p[2]).sub(p[0])).normalize();
	// UVs are divided by 16 into 0–1 space. With handle_uv_repeat, a handle face is cut along
	// p0→p1 into GoheiHandleUv tiles that keep its u range and normal but take their own v range.
	// center is rotated last, so curve sees it in the corners' frame.
	var u=fe.getValue().getAsJsonObject().getAsJsonArray("uv"); float[] uv = {u.get(0).getAsFloat()/16,u.get(1).getAsFloat()/16,u.get(2).getAsFloat()/16,u.get(3).getAsFloat()/16}; if(handleUvRepeat&&(elementName.equals("long_wooden_handle")||elementName.equals("wooden_tip"))){var tiles=GoheiHandleUv.tiles(p[0].distance(p[3]),p[0].distance(p[1]),uv[0],uv[1],uv[2],uv[3]);for(var tile:tiles){Vector3f[]subPoints={new Vector3f(p[0]).lerp(p[1],(float)tile.from()),new Vector3f(p[0]).lerp(p[1],(float)tile.to()),new Vector3f(p[3]).lerp(p[2],(float)tile.to()),new Vector3f(p[3]).lerp(p[2],(float)tile.from())};faces.add(new Face(subPoints,new float[]{uv[0],(float)tile.v0(),uv[2],(float)tile.v1()},n));}}else faces.add(new Face(p,uv,n));}String pieceName=o.get("name").getAsString();mat.transformPosition(center);
	if(pieceName.startsWith("left_paper_")||pieceName.startsWith("right_paper_")) faces=curve(faces,center,top);
	result.add(new Piece(pieceName,faces,center,top));} return new GoheiRenderer(result,shafts,id,geometryScale,handleTexture);}}catch(Exception e){throw new IllegalStateException("Cannot load gohei animation geometry",e);}}
	/**
	 * Splits each paper face into a 4×4 grid of quads, interpolating the UV rectangle linearly,
	 * and recomputes each sub-quad's normal because the bulge tilts them differently.
	 */
	private static List<Face> curve(List<Face> source,Vector3f center,float top){var curved=new ArrayList<Face>();for(Face face:source)for(int y=0;y<4;y++)for(int x=0;x<4;x++){float u0=x/4f,u1=(x+1)/4f,v0=y/4f,v1=(y+1)/4f;var p=new Vector3f[]{surface(face,u0,v0,center,top),surface(face,u0,v1,center,top),surface(face,u1,v1,center,top),surface(face,u1,v0,center,top)};var normal=new Vector3f(p[1]).sub(p[0]).cross(new Vector3f(p[2]).sub(p[0])).normalize();curved.add(new Face(p,new float[]{lerp(face.uv[0],face.uv[2],u0),lerp(face.uv[1],face.uv[3],v0),lerp(face.uv[0],face.uv[2],u1),lerp(face.uv[1],face.uv[3],v1)},normal));}return curved;}
	private static float lerp(float a,float b,float t){return a+(b-a)*t;}
	/**
	 * Bilinear point, with u along p0→p3 and v along p0→p1. It is pushed forward in z by
	 * .09·(1−t²), where t is height above center over center-to-top: 0.09 at the center's height,
	 * 0 where t is ±1.
	 */
	private static Vector3f surface(Face face,float u,float v,Vector3f center,float top){var p=new Vector3f(face.points[0]).lerp(face.points[3],u).lerp(new Vector3f(face.points[1]).lerp(face.points[2],u),v);float t=(p.y-center.y)/(top-center.y);p.z+=.09f*(1-t*t);return p;}
	private static float rad(JsonObject o,String k){return o.has(k)?(float)Math.toRadians(o.get(k).getAsFloat()):0;}
	@Override public Motion extractArgument(ItemStack stack){return new Motion(0,0,0,0,ItemDisplayContext.NONE);}
	public Vector3fc[] bounds(){return vertices;} public void getExtents(Consumer<Vector3fc> out){for(Vector3fc v:bounds())out.accept(v);}
	@Override public void submit(Motion motion, PoseStack m, SubmitNodeCollector q, int light, int overlay, boolean foil, int outline){
		// A null argument is treated like the zero motion from extractArgument.
		if(motion==null)motion=new Motion(0,0,0,0,ItemDisplayContext.NONE);
		// Each world, seed and display context keeps its own Inertia. computeIfAbsent refreshes
		// access order, so the first key is the least recently used one, dropped once there are
		// more than 128.
		var context=motion.mode();var key=new Key(motion.world(),motion.seed(),context);var state=inertia.computeIfAbsent(key,k->new Inertia());if(inertia.size()>128)inertia.remove(inertia.keySet().iterator().next());
		double dt=state.clock.advance(motion.time(),GoheiShaderCompat.isShadowPass());
	// Scaling here keeps piece coordinates in model units; itemMatrix records this scaled frame
	// for the paper's item-space math.
	m.pushPose(); m.scale(geometryScale,geometryScale,geometryScale);
		var itemMatrix=new Matrix4f(m.last().pose());
		for(Piece p:pieces) if(!p.name.contains("_paper_0")&&!p.name.contains("_paper_10")) draw(p,m,q,light,overlay,foil);
		for(int c=0;c<2;c++){
			// Each chain hangs from the pivot with the same offsets the bounds use, the right
			// chain .12 lower.
			m.pushPose(); m.translate((pivot.x+(c==0?-.12:.12))/16,(pivot.y-c*.12)/16,(pivot.z+(c==0?-.11:.11))/16);
			// Gravity eases only while dt is positive and outside GUI and FIXED, which keep their
			// last direction. World down is brought into the pose frame by inverting it; with a
			// shader pack active, first-person hands first undo camera rotation and model-view.
			// The blend 1−e^(−1.8·dt) is about 0.086 at dt 0.05.
			if(dt>0&&context!=ItemDisplayContext.GUI&&context!=ItemDisplayContext.FIXED){var gravityDown=new Vector3f(0,-1,0);if((context==ItemDisplayContext.FIRST_PERSON_LEFT_HAND||context==ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)&&GoheiShaderCompat.usesCameraSpaceHands()){var cameraRotation=new Quaternionf(Minecraft.getInstance().gameRenderer.getMainCamera().rotation());cameraRotation.conjugate().transform(gravityDown);new Matrix4f(RenderSystem.getModelViewStack()).invert().transformDirection(gravityDown);} new Matrix4f(m.last().pose()).invert().transformDirection(gravityDown).normalize();var target=GoheiPaperPhysics.limitPose(new Quaternionf().rotationTo(new Vector3f(0,-1,0),gravityDown));float ease=(float)(1-Math.exp(-1.8*dt));state.gravity[c].slerp(target,ease);}
			String prefix=c==0?"left_paper_":"right_paper_";int seg=0;var previous=new Quaternionf();
			for(Piece p:pieces) if(p.name.startsWith(prefix)){
				// Phase drops .32 per segment so lower pieces lag; amplitude grows with movement
				// and 5.5% per segment, e.g. movement 1 at segment 4 gives (0.035+0.18)·1.22 ≈
				// 0.262.
				float phase=(float)(motion.time()*0.095+c*0.65+motion.seed()*0.17-seg*0.32);float amp=(0.035f+0.18f*motion.movement())*(1+seg*0.055f);
				// Multiplying by previous⁻¹·pose makes the accumulated rotation here equal this
				// segment's pose, while the 2.05 step below is taken in that rotated frame, so the
				// chain bends at each joint.
				var z=state.springs[c][seg*2].advance((float)Math.sin(phase)*amp,dt);var x=state.springs[c][seg*2+1].advance((float)Math.sin(phase*0.83f+0.7f)*amp*0.45f,dt);var pose=GoheiPaperPhysics.limitPose(new Quaternionf(state.gravity[c]).rotateZ(z).rotateX(x));m.mulPose(new Quaternionf(previous).invert().mul(pose));previous.set(pose);
				// toItem maps this piece's coordinates into the scaled item frame captured before
				// the chains.
				m.pushPose();m.translate(-p.center.x/16,-p.top/16,-p.center.z/16);var toItem=new Matrix4f(itemMatrix).invert().mul(m.last().pose());drawPaper(p,m,q,light,overlay,foil,toItem);m.popPose();m.translate(0,-2.05f/16,0);seg++;
			}
			m.popPose();
		}
	m.popPose();
	}
/**
 * Corners go to item space and are scaled to model units for the shafts' contact step, then
 * returned to the segment frame. Normals are rebuilt from the moved corners, and a quad whose
 * squared normal is below 1e-16 is skipped.
 */
private void drawPaper(Piece p,PoseStack pose,SubmitNodeCollector q,int light,int overlay,boolean foil,Matrix4f toItem){var fromItem=new Matrix4f(toItem).invert();RenderType base=RenderTypes.entityCutout(texture);for(RenderType type:FoilLayers.forItem(base,false,foil)){q.submitCustomGeometry(pose,type,(e,v)->{Vector3f[]world={new Vector3f(),new Vector3f(),new Vector3f(),new Vector3f()};Vector3f n=new Vector3f();Vector3f edge=new Vector3f();for(Face face:p.faces){for(int i=0;i<4;i++){Vector3f w=world[i];toItem.transformPosition(w.set(face.points[i]).div(16f));w.mul(16f);for(GoheiPaperPhysics.Shaft shaft:shafts)shaft.contact(w);w.div(16f);fromItem.transformPosition(w);}n.set(world[1]).sub(world[0]).cross(edge.set(world[2]).sub(world[0]));if(n.lengthSquared()<1.0e-16f)continue;n.normalize();for(int i=0;i<4;i++)v.addVertex(e,world[i]).setColor(-1).setUv(face.uv[i<2?0:2],face.uv[i==0||i==3?1:3]).setOverlay(overlay).setLight(light).setNormal(e,n);}});}}
/**
 * Rigid pieces keep their stored normals; handle and tip use the handle texture, and one pass is
 * submitted per layer FoilLayers returns.
 */
private void draw(Piece p, PoseStack pose, SubmitNodeCollector q, int light, int overlay, boolean foil){RenderType base=RenderTypes.entityCutout(p.name.equals("long_wooden_handle")||p.name.equals("wooden_tip")?handleTexture:texture); for(RenderType t:FoilLayers.forItem(base,false,foil))q.submitCustomGeometry(pose,t,(e,v)->{for(Face f:p.faces)for(int i=0;i<4;i++){var vec=f.points[i];float u=f.uv[i<2?0:2], ov=i==0||i==3?f.uv[1]:f.uv[3];v.addVertex(e,vec.x/16,vec.y/16,vec.z/16).setColor(-1).setUv(u,ov).setOverlay(overlay).setLight(light).setNormal(e,f.normal);}});}}
