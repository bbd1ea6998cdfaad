/*
 * Draws a familiar as a ring of units around its owner. Each unit gets a condensing sigil, a trail
 * of shard particles left at its recent positions, layered core glows and, while locked on, a tube
 * beam with swirling strands plus a soft glow. extractRenderState copies the entity into State and
 * moves every unit position so it is relative to an anchor: the owner, or the entity when it has
 * no owner. All geometry in submit is built in that anchor space. The trail history is state held
 * by the renderer, keyed by entity UUID. It is cleared when the level changes and holds at most 64
 * entries. submit queues one sigil draw per unit and then up to four custom-geometry passes, each
 * on its own render layer.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.client.HakkeroFlowPalette;
import com.syrevel.relics.client.HakkeroVisualLod;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.entity.HakkeroFamiliarEntity;
import com.syrevel.relics.skill.HakkeroFamiliarRules;
import com.syrevel.relics.skill.HakkeroPerformanceRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HakkeroFamiliarRenderer extends EntityRenderer<HakkeroFamiliarEntity, HakkeroFamiliarRenderer.State> {
	/**
	 * Packed RGB palette with eight entries, picked by unit index, strand index or shard seed
	 * modulo its length.
	 */
	private static final int[] COLORS = {0xA1DEFF, 0xFFB5DD, 0xFFE7A1, 0xC4AEFF, 0xA7FFE4, 0xFFC496, 0xBCEAFF, 0xF0C3FF};
	private static final double[] COS = new double[8], SIN = new double[8];
	static {
		// Cosine and sine of eight angles 45 degrees apart, used as the unit directions of the
		// beam tube's eight-sided cross-section.
		for (int i = 0; i < 8; i++) { COS[i] = Math.cos(i * Math.PI / 4); SIN[i] = Math.sin(i * Math.PI / 4); }
	}
	/**
	 * Access-ordered map, since the third constructor argument is true: iteration starts at the
	 * entry touched longest ago, and computeIfAbsent on an existing key moves that key to the end.
	 */
	private final Map<UUID, FamiliarCoreTrail> coreTrails = new LinkedHashMap<>(32, 0.75F, true);
	/**
	 * Compared by reference with entity.level() to detect a level change and reset every trail.
	 */
	private Object trailWorld;

	public static final class State extends EntityRenderState {
		/**
		 * time is game time in ticks plus partial tick; units hold positions relative to the
		 * anchor, while trail samples keep absolute world positions.
		 */
		int mode; double age, opacity, dismissal, time;
		List<HakkeroFamiliarEntity.VisualUnit> units = List.of();
		List<FamiliarCoreTrail.Sample> trail = List.of();
	}

	/**
	 * A shadow radius of zero turns off the ground shadow under the entity.
	 */
	public HakkeroFamiliarRenderer(EntityRendererProvider.Context context) { super(context); this.shadowRadius = 0; }
	@Override public State createRenderState() { return new State(); }
	/**
	 * The box is centred on the anchor because everything is drawn around it. The radius is 4
	 * without a profile, 12 while idle, and the laser length plus max(12, orbit radius) while
	 * casting. For example, a laser of 30 with an orbit of 5 gives 42.
	 */
	@Override protected AABB getBoundingBoxForCulling(HakkeroFamiliarEntity entity) {
		var p = HakkeroFamiliarRules.profile(entity.mode());
		LivingEntity owner = entity.getOwner();
		Vec3 c = owner == null ? entity.position() : owner.position();
		double r = p == null ? 4 : entity.casting() ? p.laserLength() + Math.max(12, p.orbitRadius()) : 12;
		return new AABB(c, c).inflate(r);
	}

	@Override public void extractRenderState(HakkeroFamiliarEntity entity, State state, float delta) {
		super.extractRenderState(entity, state, delta);
		state.mode = entity.mode(); state.age = entity.age(delta);
		state.opacity = entity.opacity(delta); state.dismissal = entity.dismissalOpacity(delta);
		state.time = entity.level().getGameTime() + delta;
		// The trail holds absolute positions, so history from a previous level would draw at
		// meaningless places.
		if (this.trailWorld != entity.level()) {
			this.coreTrails.clear();
			this.trailWorld = entity.level();
		}
		LivingEntity owner = entity.getOwner();
		Vec3 anchor = owner == null ? entity.getPosition(delta) : owner.getPosition(delta);
		// The render position is moved to the anchor, so the pose submit receives is already
		// translated there; this is why origins and ends are re-based on the next lines.
		state.x = anchor.x; state.y = anchor.y; state.z = anchor.z;
		var p = HakkeroFamiliarRules.profile(state.mode);
		List<HakkeroFamiliarEntity.VisualUnit> units = new ArrayList<>();
		List<HakkeroFamiliarRules.Offset> origins = new ArrayList<>();
		if (p != null) for (int i = 0; i < p.count(); i++) {
			var unit = entity.visualUnit(i, delta);
			units.add(new HakkeroFamiliarEntity.VisualUnit(
				unit.origin().subtract(anchor), unit.direction(), unit.end().subtract(anchor), unit.locked(), unit.pulse()));
			// The unrelative origin is stored so older trail points stay fixed in the world as the
			// owner moves; coreTrail subtracts the current anchor when drawing.
			origins.add(new HakkeroFamiliarRules.Offset(unit.origin().x, unit.origin().y, unit.origin().z));
		}
		state.units = List.copyOf(units);
		FamiliarCoreTrail history = this.coreTrails.computeIfAbsent(entity.getUUID(), id -> new FamiliarCoreTrail());
		history.update(state.time, state.age, origins);
		state.trail = history.samples();
		// The entry just fetched above was moved to the end by that access, so the removed key is
		// the trail rendered longest ago, never the current one.
		if (this.coreTrails.size() > 64) this.coreTrails.remove(this.coreTrails.keySet().iterator().next());
	}

	@Override public void submit(State s, PoseStack pose, SubmitNodeCollector queue, CameraRenderState camera) {
		var p = HakkeroFamiliarRules.profile(s.mode);
		// Nothing is drawn during a shader shadow pass, with no profile for the mode, or when the
		// whole familiar is effectively invisible.
		if (p == null || s.opacity <= 0.001 || GoheiShaderCompat.isShadowPass()) return;
		// Camera right and up vectors in world space, used to billboard glows and to project trail
		// motion onto the screen plane.
		Quaternionf q = new Quaternionf(camera.orientation);
		Vector3f rv = q.transform(new Vector3f(1,0,0)), uv = q.transform(new Vector3f(0,1,0));
		Vec3 right = new Vec3(rv.x, rv.y, rv.z), up = new Vec3(uv.x, uv.y, uv.z);
		double age = s.age, dismissal = s.dismissal;
		var units = s.units;
		var trail = s.trail;
		double now = s.time;
		Vec3 anchor = new Vec3(s.x, s.y, s.z);
		// The camera is moved into anchor space so its distances to unit origins and beams are
		// comparable.
		Vec3 localCamera = camera.pos.subtract(s.x, s.y, s.z);
		boolean shaders = GoheiShaderCompat.usesCameraSpaceHands();
		double projection = HakkeroVisualLod.projectionScale();
		for (int i = 0; i < units.size(); i++) {
			double appearance = HakkeroFamiliarRules.reveal(i, age), opacity = appearance * dismissal;
			if (opacity <= 0.001) continue;
			var unit = units.get(i); Vec3 direction = unit.direction();
			// The sigil sits 0.025 ahead along the unit's direction, and the rotation turns local
			// +Z to face that direction.
			pose.pushPose(); pose.translate(unit.origin().add(direction.scale(0.025)));
			pose.mulPose(new Quaternionf().rotationTo(0,0,1,(float)direction.x,(float)direction.y,(float)direction.z));
			// The sigil grows from a quarter size to full size as appearance goes from 0 to 1.
			float visualScale = (float) (0.25 + 0.75 * appearance);
			pose.scale(visualScale, visualScale, visualScale);
			// Even units spin one way and odd units the other, with a per-unit phase offset, and i
			// % 3 picks one of three variants.
			CelestialSigil.drawCondensing(pose, queue, (float)p.sealRadius(), (float)(age * (i%2==0?3:-3)+i*67), (float)dismissal, i % 3, (float)appearance, age + i * 17.0);
			pose.popPose();
		}
		// Translucent pass: the shard trail of each visible unit and, for locked units with a
		// positive pulse, the full beam (inner tube plus strands).
		queue.submitCustomGeometry(pose, EffectRenderLayers.translucent(CelestialSigil.WHITE), (entry, vc) -> {
			for (int i = 0; i < units.size(); i++) {
				double appearance = HakkeroFamiliarRules.reveal(i, age);
				double opacity = appearance * dismissal;
				if (opacity <= 0.001) continue;
				var unit = units.get(i);
				coreTrail(entry, vc, trail, now, anchor, right, up, p.orbRadius(), i, dismissal, localCamera.distanceToSqr(unit.origin()), projection);
				if (unit.locked() && unit.pulse() > 0) {
					double beamOpacity = opacity * unit.pulse();
					beam(entry, vc, unit.origin(), unit.end(), p.hitRadius(), age, i, beamOpacity, localCamera, shaders, projection, false);
				}
			}
		});
		// Flow pass: flowOnly makes beam draw just the outer scrolling tube layer and skip the
		// strands.
		queue.submitCustomGeometry(pose, HakkeroFlowPalette.flow(), (entry, vc) -> {
			for (int i = 0; i < units.size(); i++) {
				var unit = units.get(i);
				double flow = HakkeroFamiliarRules.reveal(i, age) * dismissal * unit.pulse();
				if (unit.locked() && flow > 0.001)
					beam(entry, vc, unit.origin(), unit.end(), p.hitRadius(), age, i, flow, localCamera, shaders, projection, true);
			}
		});
		queue.submitCustomGeometry(pose, FamiliarCoreGlow.layer(), (entry, vc) -> {
			for (int i = 0; i < units.size(); i++) {
				double appearance = HakkeroFamiliarRules.reveal(i, age), opacity = appearance * dismissal;
				if (opacity <= 0.001) continue;
				var unit = units.get(i); int c = COLORS[i % COLORS.length];
				// The core radius grows from 20% to 100% with appearance and breathes by ±8%. At
				// full appearance it stays between 0.92 and 1.08 times orbRadius.
				double r = p.orbRadius() * (0.2 + 0.8 * appearance) * (1 + 0.08 * Math.sin(age * 0.23 + i));
				// Three concentric billboards, at 2.8, 1.6 and 1 times the radius with alphas of
				// 45, 170 and 255 scaled by opacity; a locked unit adds a white halo at 2.3 times
				// the radius, scaled by its pulse.
				FamiliarCoreGlow.draw(entry, vc, unit.origin(), right, up, r * 2.8, c, (int)(45 * opacity));
				FamiliarCoreGlow.draw(entry, vc, unit.origin(), right, up, r * 1.6, c, (int)(170 * opacity));
				FamiliarCoreGlow.draw(entry, vc, unit.origin(), right, up, r, 0xFFFFFF, (int)(255 * opacity));
				if (unit.locked() && unit.pulse() > 0) FamiliarCoreGlow.draw(entry, vc, unit.origin(), right, up, r * 2.3, 0xFFFFFF, (int)(90 * opacity * unit.pulse()));
			}
		});
		// The soft beam glow is queued only when camera-space shaders are off, and it goes through
		// queue.order(1).
		if (!shaders) queue.order(1).submitCustomGeometry(pose, SoftGlow.layer(), (entry, vc) -> {
			for (int i = 0; i < units.size(); i++) {
				var unit = units.get(i); double opacity = HakkeroFamiliarRules.reveal(i, age) * dismissal * unit.pulse();
				if (unit.locked() && opacity > 0.001) beamGlow(entry, vc, unit.origin(), unit.end(), p.hitRadius(), opacity, localCamera, right, COLORS[i % COLORS.length]);
			}
		});
	}

	/**
	 * Draws a billboarded glow along the beam in four ribbon segments, thin at the emitter and
	 * faded at the tip.
	 */
	private static void beamGlow(PoseStack.Pose pose, VertexConsumer out, Vec3 from, Vec3 to, double radius, double opacity, Vec3 camera, Vec3 right, int color) {
		Vec3 axis = to.subtract(from); double length = axis.length(); if (length < 0.05) return;
		// The side axis is perpendicular to both the beam and the line to the camera; when those
		// are parallel the camera's right vector is used instead.
		Vec3 side = axis.cross(camera.subtract(from)); side = (side.lengthSqr() < 1.0E-8 ? right : side.normalize()).scale(radius * 1.65);
		// For a length of 10: firstFlare is min(1.2, 4) = 1.2 and lastFlare is 10 - min(3, 1.8) =
		// 8.2, giving stations 0, 0.48, 1.2, 8.2 and 10. Segments that do not move forward are
		// skipped.
		double firstFlare = Math.min(1.2, length * 0.4), lastFlare = length - Math.min(3, length * 0.18);
		double[] samples = {0, firstFlare * 0.4, firstFlare, lastFlare, length};
		for (int i = 1; i < samples.length; i++) {
			double nearer = samples[i - 1], farther = samples[i];
			if (farther <= nearer) continue;
			// Alpha ramps up over the first 0.22 blocks and fades out toward the tip through
			// endFade.
			int close = SoftGlow.tint(color, (int)(105 * opacity * endFade(nearer, length) * Math.min(1, nearer / 0.22)));
			int far = SoftGlow.tint(color, (int)(105 * opacity * endFade(farther, length) * Math.min(1, farther / 0.22)));
			SoftGlow.ribbon(pose, out, from.lerp(to, nearer / length), from.lerp(to, farther / length), side.scale(taper(nearer)), side.scale(taper(farther)), close, far);
		}
	}

	private static void coreTrail(PoseStack.Pose pose, VertexConsumer vertices, List<FamiliarCoreTrail.Sample> history, double now, Vec3 anchor, Vec3 right, Vec3 up, double radius, int index, double opacity, double distanceSquared, double projectionScale) {
		// Trails farther than 48 blocks away (2304 is 48 squared) are skipped entirely.
		if (distanceSquared > 2_304 || opacity <= 0.001) return;
		double grainLod = HakkeroPerformanceRules.detail(radius * 3, Math.sqrt(distanceSquared), projectionScale);
		// The cross product of right and up points along the view axis; crossing it with the
		// motion later gives a screen-plane perpendicular.
		Vec3 depth = right.cross(up);
		for (int ageIndex = 0; ageIndex < history.size(); ageIndex++) {
			// A sample recorded when there were fewer units has no position for this index.
			var sample = history.get(ageIndex); if (index >= sample.positions().size()) continue;
			// Age is normalised to the trail lifetime; samples from the future or past their
			// lifetime are dropped.
			double elapsed = now - sample.time(); double age = elapsed / FamiliarCoreTrail.LIFETIME;
			if (age < 0 || age >= 1) continue;
			// Odd-indexed samples thin out as detail drops: full at a grainLod of 0.75 or more,
			// gone at 0.35 or less.
			double historyDecimation = ageIndex % 2 == 0 ? 1 : Math.clamp((grainLod - 0.35) / 0.4, 0, 1);
			// The sample's own recorded age feeds reveal, so a unit that was still appearing
			// leaves a fainter trail.
			double alpha = Math.pow(1 - age, 1.5) * opacity * HakkeroFamiliarRules.reveal(index, sample.age()) * historyDecimation;
			if (alpha <= 0.003) continue;
			HakkeroFamiliarRules.Offset offset = sample.positions().get(index);
			Vec3 position = new Vec3(offset.x(), offset.y(), offset.z()).subtract(anchor);
			// Motion defaults to screen up. Otherwise it is the step from the previous sample,
			// projected onto the screen plane, so the diamonds stretch along the visible direction
			// of travel.
			Vec3 motion = up;
			if (ageIndex > 0 && index < history.get(ageIndex - 1).positions().size()) {
				HakkeroFamiliarRules.Offset before = history.get(ageIndex - 1).positions().get(index);
				Vec3 delta = new Vec3(offset.x() - before.x(), offset.y() - before.y(), offset.z() - before.z());
				Vec3 projected = right.scale(delta.dot(right)).add(up.scale(delta.dot(up)));
				if (projected.lengthSqr() > 1.0E-8) motion = projected.normalize();
			}
			Vec3 cross = depth.cross(motion).normalize();
			for (int shard = 0; shard < 3; shard++) {
				// The number of shards follows detail. At a grainLod of 1 all three appear; at 0.5
				// shard 0 is full, shard 1 is half and shard 2 is hidden.
				double spawnRamp = Math.clamp(grainLod * 3 - shard, 0, 1); if (spawnRamp <= 0.003) continue;
				// The seed depends only on the sample serial, the unit and the shard, so each
				// shard keeps the same jitter, colour and size from frame to frame.
				int seed = sample.serial() * 31 + index * 137 + shard * 79; double noise = shardNoise(seed);
				// Scatter widens with age and eases in over the first ticks after the sample was
				// taken.
				double scatter = (0.012 + 0.11 * age) * Math.min(1, elapsed * 1.4);
				Vec3 point = position.add((noise - 0.5) * scatter, (shardNoise(seed + 17) - 0.5) * scatter, (shardNoise(seed + 41) - 0.5) * scatter);
				int color = seed % 4 == 0 ? 0xFFFFFF : COLORS[Math.floorMod(seed, COLORS.length)];
				double grain = radius * (0.055 + noise * 0.045) * (0.6 + 0.4 * (1 - age));
				double twinkle = 0.8 + 0.2 * Math.sin(elapsed * 0.8 + seed);
				double close = alpha * spawnRamp * HakkeroPerformanceRules.grain(grain, Math.sqrt(distanceSquared), projectionScale);
				if (close <= 0.003) continue;
				// Each shard is drawn three times: a faint halo at 2.2 times its size, the tinted
				// body with twinkle, and a white centre at 0.4 times.
				shardDiamond(pose, vertices, point, cross, motion, grain * 2.2, color, (int)(40 * close));
				shardDiamond(pose, vertices, point, cross, motion, grain, color, (int)(235 * close * twinkle));
				shardDiamond(pose, vertices, point, cross, motion, grain * 0.4, 0xFFFFFF, (int)(220 * close));
			}
		}
	}

	// Integer hash of the seed mapped to [0, 1].
	private static double shardNoise(int seed) { int n = seed * 0x45d9f3b; n = (n ^ (n >>> 16)) * 0x45d9f3b; return ((n ^ (n >>> 16)) & Integer.MAX_VALUE) / (double)Integer.MAX_VALUE; }
	/**
	 * Emits one quad shaped as a diamond, 1.5 times the size along the motion and 0.65 times
	 * across it.
	 */
	private static void shardDiamond(PoseStack.Pose pose, VertexConsumer vertices, Vec3 center, Vec3 cross, Vec3 motion, double grain, int color, int alpha) {
		vertex(pose, vertices, center.add(motion.scale(grain * 1.5)), color, alpha); vertex(pose, vertices, center.add(cross.scale(grain * 0.65)), color, alpha);
		vertex(pose, vertices, center.subtract(motion.scale(grain * 1.5)), color, alpha); vertex(pose, vertices, center.subtract(cross.scale(grain * 0.65)), color, alpha);
	}

	private static void beam(PoseStack.Pose pose, VertexConsumer vertices, Vec3 from, Vec3 to, double radius, double age, int index, double opacity, Vec3 camera, boolean shaders, double projectionScale, boolean flowOnly) {
		double length = from.distanceTo(to);
		if (length < 0.05 || opacity <= 0.001) return;
		Vec3 forward = to.subtract(from).scale(1 / length);
		// A different reference axis is used when the beam is nearly vertical, so the cross
		// product does not collapse.
		Vec3 right = forward.cross(Math.abs(forward.y) > 0.95 ? new Vec3(1,0,0) : new Vec3(0,1,0)).normalize();
		Vec3 up = right.cross(forward).normalize();
		// The camera is projected onto the beam segment to find the nearest point; beams whose
		// nearest point is more than 112 blocks away are not drawn.
		double closestDistance = Math.clamp(camera.subtract(from).dot(forward), 0, length);
		double cameraDistance = camera.distanceTo(from.add(forward.scale(closestDistance)));
		if (cameraDistance > 112.0) return;
		double solidLod = HakkeroPerformanceRules.detail(radius, cameraDistance, projectionScale);
		int solidSides = 8; Vec3[] circle = new Vec3[solidSides];
		for (int i = 0; i < solidSides; i++) circle[i] = right.scale(COS[i]).add(up.scale(SIN[i]));
		// Layer 1 is the outer flow shell and layer 0 the solid inner core; a flow-only call stops
		// after the tube.
		tube(pose, vertices, from, forward, circle, length, radius, age, index, opacity, shaders, solidLod, flowOnly ? 1 : 0);
		if (flowOnly) return;
		int strandCount = 5;
		Vec3 view = camera.subtract(from.add(forward.scale(closestDistance))).normalize();
		for (int s = 0; s < strandCount; s++) {
			// Strand detail is staged like the shards: with solidLod 0.4, strands 0 and 1 are full
			// and strand 2 is hidden.
			double strandLod = Math.clamp(solidLod * strandCount - s, 0, 1); if (strandLod <= 0.003) continue;
			// head travels from 0 to length + 10 and wraps around, so each strand sweeps past the
			// tip before it restarts. Strands are staggered by a fifth of the period and units by
			// 1.73.
			double period = (length + 10) / 2.8, head = (age + s * period / strandCount + index * 1.73) % period * 2.8;
			// Each strand is a moving segment 7 + s long, ending at its head and clipped to the
			// beam.
			double start = Math.max(0, head - 7 - s), end = Math.min(length, head); if (end <= start) continue;
			int segments = 4 + (int)Math.round(4 * solidLod); Vec3 previous = strandPoint(from, forward, right, up, start, radius, age, index, s);
			for (int i = 1; i <= segments; i++) {
				double z = start + (end - start) * i / segments, middle = start + (end - start) * (i - 0.5) / segments;
				Vec3 current = strandPoint(from, forward, right, up, z, radius, age, index, s);
				// Four factors combine here: the tip fade, a start ramp over 0.35, a soft head
				// over 0.8 and a tail fade over 1.4.
				double fade = endFade(middle, length) * Math.min(1, middle / 0.35) * Math.clamp((head - middle) / 0.8, 0, 1) * Math.clamp((middle - (head - 7 - s)) / 1.4, 0, 1);
				int c = s % 3 == 0 ? 0xF8FDFF : COLORS[Math.floorMod(s + index, COLORS.length)];
				// Every third strand is near-white and thinner, and strandPoint keeps it on a
				// smaller orbit.
				ribbon(pose, vertices, previous, current, view, right, radius * (s % 3 == 0 ? 0.025 : 0.035), c, (int)(190 * opacity * fade * strandLod));
				previous = current;
			}
		}
	}

	/**
	 * Builds the tube from rings of vertices. beginRows rings cover the flared start and endRows
	 * rings cover the rest. With a solidLod of 1 that is 6 + 12 rows, or 19 rings.
	 */
	private static void tube(PoseStack.Pose pose, VertexConsumer out, Vec3 from, Vec3 forward, Vec3[] directions, double length, double radius, double age, int seed, double opacity, boolean shaders, double solidLod, int layer) {
		int beginRows = 3 + (int)Math.round(3 * solidLod), endRows = 6 + (int)Math.round(6 * solidLod);
		// The inner layer sits at 0.91 of the radius and the flow layer at 1.04, so the flow layer
		// wraps around the core.
		int rows = beginRows + endRows; double flare = Math.min(1.4, length * 0.45), factor = layer == 0 ? 0.91 : 1.04;
		int alphaScale = layer == 0 ? shaders ? 205 : 235 : shaders ? 36 : 60;
		// Only two rings are kept; they are swapped after each row.
		double[] previous = new double[directions.length * 3], current = new double[directions.length * 3];
		int[] previousColor = new int[directions.length], currentColor = new int[directions.length];
		int rowCount = directions.length;
		for (int row = 0; row <= rows; row++) {
			// For row ≤ beginRows the rings are spread over the flare; later rows are spread
			// evenly over the remaining length.
			double z = row <= beginRows ? flare * row / beginRows : flare + (length - flare) * (row - beginRows) / endRows;
			Vec3 center = from.add(forward.scale(z));
			double base = radius * factor * taper(z); int alpha = (int)(alphaScale * opacity * endFade(z, length) * Math.min(1, z / 0.18));
			for (int column = 0; column < rowCount; column++) {
				double angle = column * Math.PI * 2 / rowCount;
				// The core wobbles by 0.9% along its length; the flow layer adds angle-dependent
				// ripples of up to about 3.7%.
				double wave = layer == 0 ? 1 + 0.009 * Math.sin(z * 0.3 - age * 0.21 + seed) : 1 + 0.025 * Math.sin(z * 0.62 - age * 0.34 + angle * 2 + seed) + 0.012 * Math.sin(z * 1.2 - age * 0.51 - angle * 3);
				double here = base * wave; Vec3 direction = directions[column]; int offset = column * 3;
				current[offset] = center.x + direction.x * here; current[offset + 1] = center.y + direction.y * here; current[offset + 2] = center.z + direction.z * here;
				int rgb = layer == 0 ? shaders ? 0xEAF3FC : 0xFBFEFF : 0xFFFFFF;
				currentColor[column] = alpha << 24 | rgb;
			}
			// Joins each column of the previous and current ring into a quad; next wraps to column
			// 0, which closes the tube.
			if (row > 0) for (int column = 0; column < rowCount; column++) {
				int next = (column + 1) % rowCount;
				// Repeats the z formula for the previous row so its u coordinate matches the ring
				// already stored.
				double previousZ = row - 1 <= beginRows ? flare * (row - 1) / beginRows : flare + (length - flare) * (row - 1 - beginRows) / endRows;
				// Only the flow layer scrolls its texture along and around the beam; the core
				// samples a fixed point.
				float u = layer == 1 ? (float)(z * 0.045 - age * 0.014 + seed * 0.17) : 0.5F;
				float previousU = layer == 1 ? (float)(previousZ * 0.045 - age * 0.014 + seed * 0.17) : 0.5F;
				float v = layer == 1 ? (float)(column / (double)rowCount + age * 0.003) : 0.5F;
				float nextV = layer == 1 ? (float)((column + 1) / (double)rowCount + age * 0.003) : 0.5F;
				tubeVertex(pose, out, previous, column, previousColor[column], previousU, v); tubeVertex(pose, out, current, column, currentColor[column], u, v);
				tubeVertex(pose, out, current, next, currentColor[next], u, nextV); tubeVertex(pose, out, previous, next, previousColor[next], previousU, nextV);
			}
			double[] pz = previous; previous = current; current = pz; int[] pc = previousColor; previousColor = currentColor; currentColor = pc;
		}
	}

	/**
	 * Reads the x, y, z triple stored for one column in a flat ring array.
	 */
	private static void tubeVertex(PoseStack.Pose pose, VertexConsumer out, double[] values, int index, int color, float u, float v) {
		int offset = index * 3;
		out.addVertex(pose, (float)values[offset], (float)values[offset + 1], (float)values[offset + 2]).setColor(color).setUv(u, v)
			.setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pose, 0, 1, 0);
	}

	/**
	 * A smoothstep from 0.07 up to 1 over the first 1.2 blocks. At a distance of 0.6, t is 0.5 and
	 * the result is 0.07 + 0.93 × 0.5 = 0.535.
	 */
	private static double taper(double distance) { double t = Math.clamp(distance / 1.2, 0, 1); return 0.07 + 0.93 * t * t * (3 - 2 * t); }
	/**
	 * A smoothstep that reaches zero at the tip over the last min(3, 18% of the length). For a
	 * length of 10 the window is 1.8, so at 9.1 the value is 0.5.
	 */
	private static double endFade(double distance, double length) { double t = Math.clamp((length - distance) / Math.min(3, length * 0.18), 0, 1); return t * t * (3 - 2 * t); }
	private static Vec3 strandPoint(Vec3 from, Vec3 forward, Vec3 right, Vec3 up, double z, double radius, double age, int seed, int strand) {
		// The strand's angle around the beam is fixed by strand and unit, plus a small wave that
		// travels along z over time.
		double angle = strand * 1.43 + seed * 0.73 + 0.2 * Math.sin(z * 0.45 - age * 0.28 + strand);
		double r = radius * (strand % 3 == 0 ? 0.72 : 1.04) * taper(z) * (1 + 0.04 * Math.sin(z * 0.7 - age * 0.31 + strand));
		return from.add(forward.scale(z)).add(right.scale(Math.cos(angle)*r)).add(up.scale(Math.sin(angle)*r));
	}
	/**
	 * Emits a camera-facing quad of half-width width along the given segment, falling back to the
	 * given axis when the segment points at the camera. Alpha of 1 or less is skipped.
	 */
	private static void ribbon(PoseStack.Pose pose, VertexConsumer out, Vec3 from, Vec3 to, Vec3 camera, Vec3 fallback, double width, int color, int alpha) {
		if (alpha <= 1) return;
		Vec3 side = to.subtract(from).cross(camera); side = (side.lengthSqr() < 1.0E-8 ? fallback : side.normalize()).scale(width);
		vertex(pose, out, from.subtract(side), color, alpha); vertex(pose, out, to.subtract(side), color, alpha);
		vertex(pose, out, to.add(side), color, alpha); vertex(pose, out, from.add(side), color, alpha);
	}
	private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 p, int argb) { vertex(pose, out, p, argb & 0xFFFFFF, argb >>> 24); }
	/**
	 * Every vertex uses the texture centre as its UV, no overlay, a constant light value and an
	 * upward normal.
	 */
	private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 p, int color, int alpha) {
		out.addVertex(pose, (float)p.x, (float)p.y, (float)p.z).setColor(alpha << 24 | color).setUv(0.5F,0.5F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pose, 0,1,0);
	}
}
