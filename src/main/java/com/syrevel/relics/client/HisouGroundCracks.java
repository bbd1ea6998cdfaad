/*
 * Builds, stores and draws expanding ground-crack waves on the client, along with the camera shake
 * and kick they cause. add() traces seeded fissure paths over the terrain through a cached height
 * probe. It turns each traced run into a trail, smooths relief normals, builds two surge lanes and
 * spark emitters, stores a Wave and hands debris anchors on. end() stamps a release time. An
 * extraction hook turns WAVES into a volatile Frame snapshot and drops faded waves; the submit
 * hook draws that snapshot at distance-based detail. WAVES and world are shared static state,
 * cleared whenever the client level changes.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.skill.HisouSlamRules;
import com.syrevel.relics.skill.HisouTerrainProbe;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

public final class HisouGroundCracks {

    /**
     * Key for the height cache; layer is the floored reference height, so probes at the same x,z
     * but on different floors are cached separately.
     */
    private record Point(double x,double z,int layer) {}
    /**
     * The three-argument form reuses the surface normal as the relief normal; add() later swaps in
     * an averaged one for trails that are not ground detail.
     */
    private record Node(Vec3 position,HisouFissureGeometry.Point shape,Vec3 normal,Vec3 reliefNormal) { Node(Vec3 position,HisouFissureGeometry.Point shape,Vec3 normal) { this(position,shape,normal,normal); } }
    /**
     * Groups nodes of one path that sit at exactly the same position, since record equality
     * compares the Vec3 values.
     */
    private record ReliefKey(int path,Vec3 position) {}
    /**
     * One continuous run of a traced path; several trails can share an id when the tracer splits a
     * path. The id picks ground-detail handling and, through id%3==0, trunk trails.
     */
    private record Trail(int id,int palette,double phase,List<Node> nodes) {}
    /**
     * along is the distance along the surge lane; radius is compared with the wave's current
     * radius to reveal the node.
     */
    private record RushNode(Vec3 position,double along,double radius) {}
    private record Rush(int lane,List<RushNode> nodes) {}
    /**
     * A spark source at a trail node; its seed mixes the wave seed, trail id and node index, so
     * sparks repeat the same way each frame.
     */
    private record Emitter(Vec3 root,Vec3 forward,Vec3 side,double radius,int palette,long seed) {}
    /**
     * ended is -1 while the wave is active and becomes the game time (with partial tick) once
     * end() is called.
     */
    private record Wave(int owner,long seed,Vec3 center,double started,List<Trail> trails,List<Rush> rushes,List<Emitter> emitters,double ended) {}
    /**
     * age stops growing at ended-started once the wave is released; releasedAge is -1 until then
     * and counts ticks since release afterwards.
     */
    private record Frame(Wave wave,double age,double releasedAge) {}

    /**
     * Holds at most 12 waves (add() evicts the oldest). It is changed by add(), end() and the
     * extraction hook.
     */
    private static final List<Wave> WAVES=new ArrayList<>();
    /**
     * Rebuilt whole on each extraction and only read by the submit hook; it is always an
     * unmodifiable list and is never edited in place.
     */
    private static volatile List<Frame> frame=List.of();
    /**
     * The level the stored waves belong to, compared by identity with the current client level.
     */
    private static Object world;
    public record SoundEmitter(int owner,long seed,Vec3 center,double started,double ended) {}

    /**
     * Returns nothing when the stored waves belong to another level, so stale waves from a
     * previous level never reach the sound code before the extraction hook clears them.
     */
    public static List<SoundEmitter> soundEmitters() {
        if(world!=Minecraft.getInstance().level)return List.of();
        return WAVES.stream().map(w->new SoundEmitter(w.owner,w.seed,w.center,w.started,w.ended)).toList();
    }

    /**
     * age is how many ticks ago the wave began, and negative values count as 0. A second call with
     * the same owner and seed is ignored. Parent paths must come before their branches in the
     * paths(seed) order, because a branch anchors on the parent's already traced samples.
     */
    public static void add(int owner,Vec3 center,long seed,double age,float yaw) {
        Minecraft mc=Minecraft.getInstance();
        if(mc.level==null)return;
        // A level change drops every stored wave before the new one is added.
        if(world!=mc.level){WAVES.clear();world=mc.level;}
        if(WAVES.stream().anyMatch(w->w.owner==owner&&w.seed==seed))return;

        HashMap<Point,Vec3> heights=new HashMap<>();
        ArrayList<Trail> trails=new ArrayList<>();
        // The probe memoizes ground hits. A null hit is not stored by computeIfAbsent, so misses
        // are probed again on each request.
        HisouFissureTerrain.Probe probe=(x,z,height)->heights.computeIfAbsent(new Point(x,z,(int)Math.floor(height)),p->ground(center,p,height));
        HashMap<Integer,List<HisouFissureTerrain.Sample>> traced=new HashMap<>();
        for(HisouFissureGeometry.Path path:HisouFissureGeometry.paths(seed)){
            // Example: path id 2 with low ten seed bits equal to 100 gives 2*2.399963+100*0.013 =
            // 6.099926.
            double phase=path.id()*2.399963+(seed&0x3ffL)*0.013;
            double reference=0,inheritedAlong=0;
            int parent=HisouFissureGeometry.parent(path.id());
            // parent(id)==id marks a root path; every other path is a branch.
            if(parent!=path.id()){
                HisouFissureGeometry.Point root=path.points().getFirst();
                // The anchor is the parent's first upward-facing sample (normal.y above 0.5) whose
                // flat position matches the branch root to within 1e-7. Without one, the branch is
                // dropped.
                Optional<HisouFissureTerrain.Sample> anchor=traced.getOrDefault(parent,List.of()).stream()
                    .filter(sample->sample.normal().y>0.5&&Math.hypot(sample.shape().x()-root.x(),sample.shape().z()-root.z())<1.0E-7)
                    .findFirst();
                if(anchor.isEmpty())continue;
                // The branch starts at the parent's terrain height, and its along values are
                // offset to continue from the parent's distance at the junction.
                reference=anchor.get().position().y;
                inheritedAlong=anchor.get().shape().along()-root.along();
            }
            ArrayList<HisouFissureTerrain.Sample> samples=new ArrayList<>();
            // The tracer may break a path into several runs. Each run becomes its own trail, while
            // every sample is kept for anchoring later branches.
            for(List<HisouFissureTerrain.Sample> run:HisouFissureTerrain.trace(path.points(),probe,reference,inheritedAlong)){
                samples.addAll(run);
                List<Node> nodes=run.stream().map(p->new Node(p.position(),p.shape(),p.normal())).toList();
                trails.add(new Trail(path.id(),path.palette(),phase,nodes));
            }
            traced.put(path.id(),samples);
        }
        // Average the normals of samples sharing a position within a path to get a smooth relief normal.
        HashMap<ReliefKey,Vec3> normals=new HashMap<>();
        // Sums the normals per (path, position); the sums are normalized in the next statement to
        // give the averaged relief normal. Ground-detail trails are left out and keep their own
        // normals.
        for(Trail trail:trails) if(!HisouFissureGeometry.groundDetail(trail.id)) for(Node node:trail.nodes) normals.merge(new ReliefKey(trail.id,node.position),node.normal,Vec3::add);
        trails.replaceAll(current->HisouFissureGeometry.groundDetail(current.id)?current:new Trail(current.id,current.palette,current.phase,
            current.nodes.stream().map(node->new Node(node.position,node.shape,node.normal,
            normals.get(new ReliefKey(current.id,node.position)).normalize())).toList()));

        ArrayList<Rush> rushes=new ArrayList<>();
        // Two surge lanes follow yaw. Their points are wrapped as fissure points with fixed extra
        // fields so the same terrain tracer can lay them on the ground, without a reference
        // height.
        for(int lane=0;lane<2;lane++){
            ArrayList<HisouFissureGeometry.Point> shape=new ArrayList<>();
            for(HisouGroundSurgeGeometry.Point point:HisouGroundSurgeGeometry.path(yaw,lane)) shape.add(new HisouFissureGeometry.Point(point.x(),point.z(),0.05,point.along(),1,0,1,1,1,false));
            for(List<HisouFissureTerrain.Sample> run:HisouFissureTerrain.trace(shape,probe))
                rushes.add(new Rush(lane,run.stream().map(p->new RushNode(p.position(),p.shape().along(),p.shape().radius())).toList()));
        }

        ArrayList<Emitter> emitters=new ArrayList<>();
        for(Trail trail:trails){
            if(HisouFissureGeometry.groundDetail(trail.id)) continue;
            // Uses every second node and never the last one, so i+1 is always valid. forward is
            // the chord from node i-1 (or node 0 at the start) to node i+1.
            for(int i=0;i<trail.nodes.size()-1;i+=2){
                Node node=trail.nodes.get(i);
                // Nodes near the centre (radius below 0.4) or with no width produce no emitters.
                if(node.shape.radius()<0.4||node.shape.width()<=0) continue;
                Vec3 forward=trail.nodes.get(i+1).position.subtract(trail.nodes.get(Math.max(0,i-1)).position).normalize();
                Vec3 side=new Vec3(node.shape.sideX(),0,node.shape.sideZ());
                emitters.add(new Emitter(node.position,forward,side,node.shape.radius(),trail.palette,seed+trail.id*7919L+i*97L));
            }
        }
        // Orders emitters by a seeded random value. drawDischarges spends its budget in list
        // order, so a small budget picks emitters spread over the whole wave rather than the first
        // trails.
        emitters.sort(Comparator.comparingDouble(emitter->HisouFissureGeometry.random(emitter.seed,99)));
        if(WAVES.size()>=12) WAVES.removeFirst();
        // Start time in game ticks, back-dated by age so a wave joined late shows its current
        // state.
        double started=mc.level.getGameTime()-Math.max(0,age);
        WAVES.add(new Wave(owner,seed,center,started,List.copyOf(trails),List.copyOf(rushes),List.copyOf(emitters),-1));

        ArrayList<HisouDebrisRules.Anchor> debris=new ArrayList<>();
        // Debris anchors sit at the midpoint of each segment whose two ends both face upward and
        // whose first node has width. The anchor width is the mean: widths 0.3 and 0.5 give 0.4.
        for(Trail trail:trails) for(int i=0;i<trail.nodes.size()-1;i++){
            Node a=trail.nodes.get(i),b=trail.nodes.get(i+1);
            if(a.normal.y<0.5||b.normal.y<0.5||a.shape.width()<=0) continue;
            Vec3 point=a.position.lerp(b.position,0.5);
            debris.add(new HisouDebrisRules.Anchor(point.x,point.y,point.z,(a.shape.width()+b.shape.width())*0.5));
        }
        HisouFissureDebris.add(owner,seed,center,started,debris);
    }

    /**
     * Only waves not yet ended are stamped, so a repeated end keeps the first release time. The
     * time includes the partial tick to match the render clock.
     */
    public static void end(int owner,long seed) {
        Minecraft mc=Minecraft.getInstance();
        if(mc.level==null)return;
        double now=mc.level.getGameTime()+mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        WAVES.replaceAll(w->w.owner==owner&&w.seed==seed&&w.ended<0?new Wave(w.owner,w.seed,w.center,w.started,w.trails,w.rushes,w.emitters,now):w);
        HisouFissureDebris.end(owner,seed,now);
    }
    /**
     * Probe coordinates are relative to center. The hit is turned back into center-relative form,
     * or null when the terrain probe finds nothing.
     */
    private static Vec3 ground(Vec3 center,Point p,double reference) {
        Minecraft mc=Minecraft.getInstance();
        Vec3 hit=HisouTerrainProbe.ground(mc.level,mc.player,center,center.x+p.x,center.z+p.z,center.y+reference);
        return hit==null?null:hit.subtract(center);
    }

    /**
     * Registers the two render hooks. Each call registers them again, so it belongs in client
     * start-up only.
     */
    public static void initialize() {
        HisouFissureLight.initialize(); HisouFissureSounds.initialize(); HisouFissureDebris.initialize();
        LevelRenderEvents.END_EXTRACTION.register((LevelRenderEvents.EndExtraction)ctx->{
            Minecraft mc=Minecraft.getInstance();
            // Without a level, or after a level change, both the stored waves and the snapshot are
            // cleared, and this frame draws nothing.
            if(mc.level==null||world!=mc.level){WAVES.clear();frame=List.of();world=mc.level;return;}
            double now=mc.level.getGameTime()+mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            // A released wave is removed once FADE_TICKS have passed since its end time.
            WAVES.removeIf(w->w.ended>=0&&now-w.ended>=HisouSlamRules.FADE_TICKS);
            frame=WAVES.stream().map(w->new Frame(w,(w.ended>=0?w.ended:now)-w.started,w.ended<0?-1:now-w.ended)).toList();
        });
        LevelRenderEvents.COLLECT_SUBMITS.register((LevelRenderEvents.CollectSubmits)ctx->{
            // Nothing is drawn during a shader pack's shadow pass.
            if(frame.isEmpty()||GoheiShaderCompat.isShadowPass()) return;
            Vec3 camera=ctx.levelState().cameraRenderState.pos;
            boolean shaders=GoheiShaderCompat.isShaderPackActive();
            boolean softGlow=SoftGlow.enabled();
            // Counts waves within 40 blocks (1600 is the squared distance). fieldBudget = min(1,
            // 2/nearby): one or two waves give 1, four give 0.5, and this thins costly detail when
            // waves overlap.
            long nearby=frame.stream().filter(candidate->camera.distanceToSqr(candidate.wave.center)<1600).count();
            double fieldBudget=Math.min(1,2.0/Math.max(1,nearby));
            for(Frame visible:frame){
                double distance=camera.distanceTo(visible.wave.center);
                // Waves more than 64 blocks away are not drawn at all.
                if(distance>64) continue;
                PoseStack pose=new PoseStack();
                // Geometry is built in wave-local coordinates, so the pose moves the wave centre
                // to its place relative to the camera.
                pose.translate(visible.wave.center.subtract(camera));
                // Node stride for ground strips: 1 below 16 blocks, 2 below 28, 3 beyond.
                int step=distance<16?1:distance<28?2:3;
                // The argument (distance-20)/12 goes from 0 at 20 blocks to 1 at 32, so
                // ground-detail trails fade out over that band.
                double fineFade=1-HisouSlamRules.smooth((distance-20)/12);
                // The soft-glow layer is submitted with order 1 and only within 52 blocks. Surges
                // join it under 32 blocks, and discharges under 24 at a quarter of the glow
                // detail.
                if(softGlow&&distance<52){
                    // At 28 blocks with full budget the argument is 0, so detail is 1 minus
                    // smooth(0); at 52 the argument reaches 1.
                    double glowDetail=fieldBudget*(1-HisouSlamRules.smooth((distance-28)/24));
                    Vec3 localCamera=camera.subtract(visible.wave.center);
                    ctx.submitNodeCollector().order(1).submitCustomGeometry(pose,SoftGlow.layer(),(entry,buffer)->{
                        drawGlow(entry,buffer,visible,step,glowDetail);
                        if(distance<32) drawSurges(entry,buffer,visible,localCamera,true);
                        if(distance<24) drawDischarges(entry,buffer,visible,localCamera,glowDetail*0.24,true);
                    });
                }
                ctx.submitNodeCollector().submitCustomGeometry(pose,HisouFissureLight.ground(distance,shaders),
                    (entry,buffer)->drawGround(entry,buffer,visible,step,fineFade,shaders));
                if(distance<24){
                    // Relief is drawn within 24 blocks in two submits: rims (true) and energy
                    // (false), with a coarser stride of 6 from 14 blocks on.
                    int reliefStep=distance<14?3:6;
                    double reliefFade=HisouFissureRelief.lod(distance)*fieldBudget;
                    ctx.submitNodeCollector().submitCustomGeometry(pose,HisouFissureLight.relief(true,shaders),
                        (entry,buffer)->drawRelief(entry,buffer,visible,reliefStep,reliefFade,true,shaders));
                    ctx.submitNodeCollector().submitCustomGeometry(pose,HisouFissureLight.relief(false,shaders),
                        (entry,buffer)->drawRelief(entry,buffer,visible,reliefStep,reliefFade,false,shaders));
                }
                if(distance<32){
                    int flameStep=distance<16?2:distance<24?3:5;
                    // A lower field budget widens the stride: step 2 with budget 0.5 gives ceil(4)
                    // = 4. flameStride is a fixed copy that the lambda can capture.
                    flameStep=Math.max(flameStep,(int)Math.ceil(flameStep/fieldBudget));
                    int rows=distance<20?4:2;
                    int flameStride=flameStep;
                    ctx.submitNodeCollector().submitCustomGeometry(pose,HisouFlameMaterial.layer(true,shaders),
                        (entry,buffer)->drawFlames(entry,buffer,visible,flameStride,rows,shaders));
                }
                if(distance<40){
                    Vec3 localCamera=camera.subtract(visible.wave.center);
                    // Discharge detail is 1, 0.65 or 0.35 by distance band, scaled by the field
                    // budget.
                    double detail=(distance<16?1:distance<28?0.65:0.35)*fieldBudget;
                    ctx.submitNodeCollector().submitCustomGeometry(pose,HisouFissureLight.bolts(),
                        (entry,buffer)->{drawSurges(entry,buffer,visible,localCamera,false);drawDischarges(entry,buffer,visible,localCamera,detail,false);});
                }
                // Arcs over trunk trails are drawn only within 28 blocks.
                if(distance<28){
                    Vec3 localCamera=camera.subtract(visible.wave.center);
                    ctx.submitNodeCollector().submitCustomGeometry(pose,HisouFissureLight.bolts(),
                        (entry,buffer)->drawArcs(entry,buffer,visible,localCamera));
                }
            }
        });
    }

    /**
     * Each wave with non-negative age inside SHAKE_RADIUS adds (1-d/R)^1.4 times a wobble of
     * 0.9+0.25sin+0.12sin, scaled by its fade. The total times SHAKE_GAIN is capped at 3.6, and it
     * is 0 when the stored waves belong to another level.
     */
    public static double shake(Vec3 camera,double now){if(world!=Minecraft.getInstance().level)return 0;double strength=0;for(Wave wave:WAVES){double age=(wave.ended>=0?wave.ended:now)-wave.started,distance=camera.distanceTo(wave.center),releaseAge=wave.ended<0?-1:now-wave.ended;if(age<0||distance>HisouSlamRules.SHAKE_RADIUS)continue;double nearby=Math.pow(Math.max(0,1-distance/HisouSlamRules.SHAKE_RADIUS),1.4);strength+=nearby*(0.9+0.25*Math.sin(now*0.16)+0.12*Math.sin(now*0.43))*HisouSlamRules.opacity(age,releaseAge);}return Math.min(3.6,strength*HisouSlamRules.SHAKE_GAIN);}
    /**
     * Sums each wave's kick, using now-started, which keeps counting after release, and camera
     * distance. Each axis is clamped to fixed limits, and backward may only be zero or negative.
     */
    public static HisouSlamRules.Impact impact(Vec3 camera,double now){double pitch=0,yaw=0,roll=0,vertical=0,backward=0;if(world==Minecraft.getInstance().level)for(Wave wave:WAVES){HisouSlamRules.Impact kick=HisouSlamRules.impact(now-wave.started,camera.distanceTo(wave.center));pitch+=kick.pitch();yaw+=kick.yaw();roll+=kick.roll();vertical+=kick.vertical();backward+=kick.backward();}return new HisouSlamRules.Impact(Math.clamp(pitch,-16,16),Math.clamp(yaw,-7,7),Math.clamp(roll,-8,8),Math.clamp(vertical,-0.150,0.150),Math.clamp(backward,-0.180,0.000));}

    /**
     * A segment's visibility is flow times a reveal that goes from 0 at radius = nodeRadius-0.35
     * to 1 at +0.35, and segments under 0.008 are skipped. Points are lifted 0.075 with a small
     * sine ripple. The glow pass strokes one wide line. Otherwise a faint wide line and a bright
     * narrow line are drawn, and even segments get two 7-point arcs reseeded every 3 ticks; every
     * 12th uses color(2).
     */
    private static void drawSurges(PoseStack.Pose pose,VertexConsumer out,Frame frame,Vec3 camera,boolean glow){double radius=HisouSlamRules.radius(frame.age),fade=HisouSlamRules.opacity(frame.age,frame.releasedAge);for(Rush rush:frame.wave.rushes)for(int i=1;i<rush.nodes.size();i++){RushNode a=rush.nodes.get(i-1),b=rush.nodes.get(i);double va=HisouGroundSurgeGeometry.flow(a.along,frame.age)*HisouSlamRules.smooth((radius-a.radius+0.35)/0.7),vb=HisouGroundSurgeGeometry.flow(b.along,frame.age)*HisouSlamRules.smooth((radius-b.radius+0.35)/0.7),opacity=fade*(va+vb)*0.5;if(opacity<0.008)continue;Vec3 start=a.position.add(0,0.075+0.018*Math.sin(a.along*3-frame.age*0.7),0),end=b.position.add(0,0.075+0.018*Math.sin(b.along*3-frame.age*0.7),0);int color=HisouFissurePalette.color(rush.lane,frame.wave.seed,(a.position.x+b.position.x)*0.5,(a.position.z+b.position.z)*0.5,frame.age);if(glow){SoftGlow.stroke(pose,out,start,end,camera.subtract(start.lerp(end,0.5)),0.30,color,(int)(82*opacity));continue;}luminousLine(pose,out,start,end,camera,0.19,color,(int)(68*opacity));luminousLine(pose,out,start,end,camera,0.067,color,(int)(225*opacity));if(i%2==0)for(int arc=0;arc<2;arc++){long identity=frame.wave.seed+rush.lane*7919L+i*97L+arc*8191L,seed=identity+(long)(frame.age/3)*104729L;int electricity=HisouFissureDischarges.arcColor(i%12==0?HisouSlamRules.color(2):color,identity);Vec3 previous=null;for(int node=0;node<=6;node++){double t=node/6.0,jitter=(HisouFissureGeometry.random(seed,node)-0.5)*0.24;Vec3 point=start.lerp(end,t).add(jitter,0.045+(0.45+arc*0.22)*Math.sin(t*Math.PI)+jitter,jitter*0.7);if(previous!=null)HisouElectricStyle.segment(pose,out,previous,point,camera,electricity,identity,frame.age,(node-1)/6.0,t,0.012,(int)(235*opacity),true);previous=point;}}}}
    /**
     * Pass 0 draws only emitters whose front value is above 0.01, with up to 200*detail sparks.
     * Pass 1 draws the rest with up to 90*detail, skipping an emitter when its random draw,
     * redrawn every 8 ticks, is above 0.6. Emitters beyond radius+0.22 are skipped, and each spark
     * uses one budget unit.
     */
    private static void drawDischarges(PoseStack.Pose pose,VertexConsumer out,Frame frame,Vec3 camera,double detail,boolean glow){double radius=HisouSlamRules.radius(frame.age),fade=HisouSlamRules.opacity(frame.age,frame.releasedAge);if(fade<=0.005)return;for(int pass=0;pass<2;pass++){int budget=(int)((pass==0?200:90)*detail);for(Emitter emitter:frame.wave.emitters){if(budget<=0)break;if(emitter.radius>radius+0.22)continue;double front=HisouFissureDischarges.front(emitter.radius,frame.age);if((pass==0)!=(front>0.01)||(pass==1&&HisouFissureGeometry.random(emitter.seed+(long)(frame.age/8)*31337L,4)>0.6))continue;double reveal=HisouSlamRules.smooth((radius-emitter.radius+0.22)/0.55),opacity=fade*reveal*HisouFissureGeometry.centerLight(emitter.radius);int count=HisouFissureDischarges.multiplicity(front),color=HisouFissurePalette.color(emitter.palette,frame.wave.seed,emitter.root.x,emitter.root.z,frame.age);for(int spark=0;spark<count&&budget>0;spark++,budget--)HisouFissureDischarges.emit(pose,out,emitter.root,emitter.forward,emitter.side,camera,color,emitter.seed+spark*104729L,frame.age,front,opacity,glow);}}}
    /**
     * Draws flame strips along non-detail trails over the spans the growing radius has reached,
     * fading each by the wave fade and by centre light at the mean radius.
     */
    private static void drawFlames(PoseStack.Pose pose,VertexConsumer out,Frame frame,int step,int rows,boolean textured){
        double radius=HisouSlamRules.radius(frame.age),fade=HisouSlamRules.opacity(frame.age,frame.releasedAge);
        if(fade<=0.005)return;
        for(Trail trail:frame.wave.trails){
            if(HisouFissureGeometry.groundDetail(trail.id))continue;
            for(int i=0;i<trail.nodes.size()-1;){
                int j=nextNode(trail.nodes,i,step);
                // Cuts the span at the first node more than 0.025 above or below its start, so a
                // flame strip never bridges a step in the ground.
                for(int k=i+1;k<j;k++)if(Math.abs(trail.nodes.get(k).position.y-trail.nodes.get(i).position.y)>0.025){j=k;break;}
                Node a=trail.nodes.get(i),b=trail.nodes.get(j);
                // The span is skipped only when both ends lie beyond radius+0.08; one reached end
                // is enough to draw it.
                if(a.shape.radius()>radius+0.08&&b.shape.radius()>radius+0.08){i=j;continue;}
                HisouFissureFlames.Sample start=new HisouFissureFlames.Sample(a.position,new Vec3(a.shape.sideX(),0,a.shape.sideZ()),a.shape.along(),a.shape.radius());
                HisouFissureFlames.Sample end=new HisouFissureFlames.Sample(b.position,new Vec3(b.shape.sideX(),0,b.shape.sideZ()),b.shape.along(),b.shape.radius());
                int ca=HisouFissurePalette.color(trail.palette,frame.wave.seed,a.shape.x(),a.shape.z(),frame.age);
                int cb=HisouFissurePalette.color(trail.palette,frame.wave.seed,b.shape.x(),b.shape.z(),frame.age);
                HisouFissureFlames.emit(pose,out,start,end,ca,cb,frame.wave.seed+trail.id*7919L,frame.age,
                    fade*HisouFissureGeometry.centerLight((a.shape.radius()+b.shape.radius())*0.5),rows,textured);
                i=j;
            }
        }
    }
    /**
     * Draws the ground strip of every trail; ground-detail trails are scaled by fineFade and
     * dropped once it reaches 0.005 or less.
     */
    private static void drawGround(PoseStack.Pose pose,VertexConsumer out,Frame frame,int step,double fineFade,boolean textured){
        double radius=HisouSlamRules.radius(frame.age),fade=HisouSlamRules.opacity(frame.age,frame.releasedAge);
        for(Trail trail:frame.wave.trails){
            double detail=HisouFissureGeometry.groundDetail(trail.id)?fineFade:1;
            if(detail<=0.005)continue;
            for(int i=0;i<trail.nodes.size()-1;){
                int j=nextNode(trail.nodes,i,step);
                Node a=trail.nodes.get(i),c=trail.nodes.get(j);
                // Spans whose two ends both lie beyond radius+0.65 are skipped; the 0.65 margin
                // lets the strip start slightly ahead of the front.
                if(a.shape.radius()>radius+0.65&&c.shape.radius()>radius+0.65){i=j;continue;}
                double va=fade*pathVisibility(a,trail,radius)*detail,vc=fade*pathVisibility(c,trail,radius)*detail;
                double x=(a.shape.x()+c.shape.x())*0.5,z=(a.shape.z()+c.shape.z())*0.5;
                int ca=HisouFissureGeometry.groundColor(trail.palette,frame.wave.seed,a.shape.x(),a.shape.z(),frame.age);
                int cc=HisouFissureGeometry.groundColor(trail.palette,frame.wave.seed,c.shape.x(),c.shape.z(),frame.age);
                double tone=HisouFissureGeometry.surfaceTone(frame.wave.seed,trail.id,x,z);
                // Spans touching a corner node get up to 0.12 extra tone from a junction glow,
                // weighted by outerLight at the span's flat distance from the centre.
                if(a.shape.corner()||c.shape.corner())tone+=0.12*HisouFissureGeometry.junctionGlow(frame.wave.seed,trail.id,(a.shape.along()+c.shape.along())*0.5,frame.age)*HisouFissureGeometry.outerLight(Math.hypot(x,z));
                double pa=HisouFissureGeometry.travellingHighlight(a.shape.along(),trail.phase,frame.age),pc=HisouFissureGeometry.travellingHighlight(c.shape.along(),trail.phase,frame.age);
                // A travelling highlight adds up to 0.24 tone at each end, so the brightness pulse
                // runs along the trail with phase.
                int start=HisouFissureGeometry.shade(ca,tone+0.24*pa),end=HisouFissureGeometry.shade(cc,tone+0.24*pc);
                HisouFissureSurface.emit(pose,out,new HisouFissureSurface.Sample(a.position,a.shape,a.normal),new HisouFissureSurface.Sample(c.position,c.shape,c.normal),start,end,va,vc,textured);
                i=j;
            }
        }
    }
    /**
     * The front term reveals a node from radius = nodeRadius-0.22 (argument 0) to nodeRadius+0.33
     * (argument 1). If the trail's last node has no width, nodes within about 0.6 of the end
     * taper; at the end itself the argument is 0.12.
     */
    private static double pathVisibility(Node node,Trail trail,double radius){double front=HisouSlamRules.smooth((radius-node.shape.radius()+0.22)/0.55);HisouFissureGeometry.Point last=trail.nodes.getLast().shape;double end=last.width()>0?1:HisouSlamRules.smooth((last.along()-node.shape.along())/0.60+0.12);return front*end;}
    /**
     * Draws soft glow ribbons along non-detail trails with a stride of at least 3 nodes; below
     * half detail only trunk trails (id%3==0) remain.
     */
    private static void drawGlow(PoseStack.Pose pose,VertexConsumer out,Frame frame,int step,double detail){
        double radius=HisouSlamRules.radius(frame.age),fade=HisouSlamRules.opacity(frame.age,frame.releasedAge)*detail;if(fade<=0.008)return;
        int stride=Math.max(3,step*3);
        for(Trail trail:frame.wave.trails){
            if(HisouFissureGeometry.groundDetail(trail.id))continue;
            boolean trunk=trail.id%3==0;if(!trunk&&detail<0.5)continue;
            for(int i=0;i<trail.nodes.size()-1;){
                int j=nextNode(trail.nodes,i,stride);Node a=trail.nodes.get(i),b=trail.nodes.get(j);
                int aa=glowTint(frame,trail,a,radius,fade),ab=glowTint(frame,trail,b,radius,fade);
                // Looks at the alpha byte of each end tint; a span is drawn when either end is
                // visible.
                if(aa>>>24!=0||ab>>>24!=0){
                    // Ends are lifted 0.028 along their normals so the ribbon sits just above the
                    // ground surface.
                    Vec3 start=a.position.add(a.normal.scale(0.028)),end=b.position.add(b.normal.scale(0.028));
                    Vec3 sa=glowSide(a,trunk),sb=glowSide(b,trunk);
                    SoftGlow.ribbon(pose,out,start,end,sa,sb,aa,ab);
                }
                i=j;
            }
        }
    }
    private static Vec3 glowSide(Node node,boolean trunk){
        HisouFissureGeometry.Point shape=node.shape;Vec3 lateral=new Vec3(shape.sideX(),0,shape.sideZ());
        // Project the side vector onto the surface plane so the ribbon lies flush with the ground.
        lateral=lateral.subtract(node.normal.scale(lateral.dot(node.normal)));
        // When the side vector is parallel to the normal, the projection is empty, so UP is used
        // instead.
        if(lateral.lengthSqr()<1.0E-8)lateral=HisouFissureTerrain.UP;
        // Trunk ribbons are 1.63 times the crack width and branches 1.37, both times the node's
        // miter.
        double width=shape.width()*(trunk?1.63:1.37)*shape.miter();
        return lateral.scale(width);
    }
    /**
     * Returns 0 (no alpha) beyond radius+0.65. Otherwise alpha runs from 42 to 94 with the pulse,
     * scaled by visibility and the opacity passed in.
     */
    private static int glowTint(Frame frame,Trail trail,Node node,double radius,double opacity){
        HisouFissureGeometry.Point shape=node.shape;
        if(shape.radius()>radius+0.65)return 0;
        double pulse=HisouFissureGeometry.travellingHighlight(shape.along(),trail.phase,frame.age);
        int color=HisouFissureGeometry.groundColor(trail.palette,frame.wave.seed,shape.x(),shape.z(),frame.age);
        int alpha=(int)((42+52*pulse)*visibility(node,trail,radius)*opacity);
        return SoftGlow.tint(color,alpha);
    }
    private static double visibility(Node node,Trail trail,double radius){return pathVisibility(node,trail,radius)*HisouFissureGeometry.centerLight(node.shape.radius());}

    /**
     * Relief geometry is rationed by a per-call budget: rims for every non-detail trail, energy
     * only for trunks. Spans that are not yet reached, or are invisible at both ends, are skipped.
     */
    private static void drawRelief(PoseStack.Pose pose,VertexConsumer out,Frame frame,int step,double detail,boolean rims,boolean textured){
        double radius=HisouSlamRules.radius(frame.age),fade=HisouSlamRules.opacity(frame.age,frame.releasedAge)*detail;
        if(fade<=0.005)return;
        int budget=rims?HisouFissureRelief.RIM_BUDGET:HisouFissureRelief.ENERGY_BUDGET;
        for(Trail trail:frame.wave.trails){
            if(HisouFissureGeometry.groundDetail(trail.id))continue;
            boolean trunk=trail.id%3==0;if(!rims&&!trunk)continue;
            for(int i=0;i<trail.nodes.size()-1;){
                int j=nextNode(trail.nodes,i,step);Node a=trail.nodes.get(i),b=trail.nodes.get(j);
                if(a.shape.radius()>radius+0.22&&b.shape.radius()>radius+0.22){i=j;continue;}
                double aa=fade*pathVisibility(a,trail,radius),ab=fade*pathVisibility(b,trail,radius);
                if(aa<=0.005&&ab<=0.005){i=j;continue;}
                // A rim span is estimated at 16 on trunks and 8 on branches. An energy span costs
                // 16, plus 4 for each trail end it touches, so a span spanning a whole trail costs
                // 24. The cost actually returned by the emitter is what gets subtracted.
                int cost=rims?(trunk?16:8):16+(i==0?4:0)+(j==trail.nodes.size()-1?4:0);if(cost>budget){i=j;continue;}
                HisouFissureRelief.Sample sa=new HisouFissureRelief.Sample(a.position,a.shape,a.reliefNormal),sb=new HisouFissureRelief.Sample(b.position,b.shape,b.reliefNormal);
                int ca=HisouFissureGeometry.groundColor(trail.palette,frame.wave.seed,a.shape.x(),a.shape.z(),frame.age);
                int cb=HisouFissureGeometry.groundColor(trail.palette,frame.wave.seed,b.shape.x(),b.shape.z(),frame.age);
                // With a shader pack, rims are darkened to 0.82 and energy alpha is cut to 0.32.
                if(textured){if(rims){ca=HisouFissureGeometry.shade(ca,0.82);cb=HisouFissureGeometry.shade(cb,0.82);}else{aa*=0.32;ab*=0.32;}}
                budget-=rims?HisouFissureRelief.emitRims(pose,out,sa,sb,ca,cb,aa,ab,trail.phase,trunk):HisouFissureRelief.emitEnergy(pose,out,sa,sb,ca,cb,aa,ab,trail.phase,frame.age,i==0,j==trail.nodes.size()-1);
                i=j;
            }
        }
    }
    /**
     * Trunk trails with at least 8 nodes get one arc per 7-tick epoch, offset by id*0.73, fading
     * in and out by sin(life*pi). start = 2+floor(r*(n-7)) and the arc ends at start+4; with n=10
     * and r below 1 that is 2..4, so the end stays at most at n-2. The end points carry no jitter,
     * and the arc lifts from 0.025 to 0.85 of the height.
     */
    private static void drawArcs(PoseStack.Pose pose,VertexConsumer out,Frame frame,Vec3 camera){double radius=HisouSlamRules.radius(frame.age),fade=HisouSlamRules.opacity(frame.age,frame.releasedAge);for(Trail trail:frame.wave.trails){if(HisouFissureGeometry.groundDetail(trail.id)||trail.id%3!=0||trail.nodes.size()<8)continue;double clock=(frame.age+trail.id*0.73)/7;long epoch=(long)Math.floor(clock);double life=clock-epoch;long identity=frame.wave.seed+trail.id*7919L,seed=identity+epoch*104729L;int start=2+(int)(HisouFissureGeometry.random(seed,0)*(trail.nodes.size()-7));Node a=trail.nodes.get(start),c=trail.nodes.get(start+4);int color=HisouFissurePalette.color(trail.palette,frame.wave.seed,a.shape.x(),a.shape.z(),frame.age),electricity=HisouFissureDischarges.arcColor(color,identity);if(a.shape.radius()>radius+0.35)continue;double opacity=fade*visibility(a,trail,radius)*Math.sin(life*Math.PI);Vec3 previous=null;for(int j=0;j<=6;j++){double t=j/6.0,jitter=(j==0||j==6)?0:(HisouFissureGeometry.random(seed,j)-0.5)*0.24;Vec3 point=a.position.scale(1-t).add(c.position.scale(t));double height=HisouFissureGeometry.height(a.shape.along(),trail.phase,frame.age);point=point.add(a.shape.sideX()*jitter,height*(0.025+0.825*t)+jitter,a.shape.sideZ()*jitter);if(previous!=null)HisouElectricStyle.segment(pose,out,previous,point,camera,electricity,identity,frame.age,(j-1)/6.0,t,0.017,(int)(245*opacity),true);previous=point;}}}
    private static void luminousLine(PoseStack.Pose pose,VertexConsumer out,Vec3 start,Vec3 end,Vec3 camera,double width,int color,int alpha){luminousLine(pose,out,start,end,camera,width,color,color,alpha);}
    /**
     * Builds a quad facing the camera, its side being direction crossed with the direction to the
     * camera. If that is degenerate, it falls back to world up, or to x for near-vertical lines,
     * and draws nothing if that fails too or alpha is below 3.
     */
    private static void luminousLine(PoseStack.Pose pose,VertexConsumer out,Vec3 start,Vec3 end,Vec3 camera,double width,int ca,int cc,int alpha){if(alpha<3)return;Vec3 direction=end.subtract(start),side=direction.cross(camera.subtract(start.add(end).scale(0.5)));if(side.lengthSqr()<1.0E-10)side=direction.cross(Math.abs(direction.y)<direction.length()*0.9?new Vec3(0,1,0):new Vec3(1,0,0));if(side.lengthSqr()<1.0E-10)return;Vec3 offset=side.normalize().scale(width);vertex(pose,out,start.subtract(offset),ca,alpha,.5,.5);vertex(pose,out,end.subtract(offset),cc,alpha,.5,.5);vertex(pose,out,end.add(offset),cc,alpha,.5,.5);vertex(pose,out,start.add(offset),ca,alpha,.5,.5);}
    /**
     * Never steps past a corner node, so corners are always span end points and bends are kept at
     * every stride.
     */
    private static int nextNode(List<Node> nodes,int i,int step){int j=Math.min(i+step,nodes.size()-1);for(int k=i+1;k<j;k++)if(nodes.get(k).shape.corner())return k;return j;}
    /**
     * color holds RGB in its low 24 bits, and alpha is shifted into the top byte. Vertices are
     * full bright, with no overlay and an upward normal.
     */
    private static void vertex(PoseStack.Pose pose,VertexConsumer out,Vec3 v,int color,int alpha,double u,double textureV){out.addVertex(pose,(float)v.x,(float)v.y,(float)v.z).setColor(alpha<<24|color).setUv((float)u,(float)textureV).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(pose,0,1,0);}
    private HisouGroundCracks(){}
}
