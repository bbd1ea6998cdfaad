/*
 * Draws an animated cluster of camera-facing effects around an orb while a living entity keeps
 * using an item: the orb, glow disks, branching discharge arcs, drifting sparks, orbiting shards,
 * four-pointed stars and a release flash. submit is the entry point: it turns the item-use time
 * plus the partial tick into an age in ticks, builds a Basis of camera axes, and queues geometry
 * callbacks at orders 2 to 5 that call the other static emitters. Every shape is built from the
 * Basis vectors, so it stays flat toward the viewer. Random-looking traits come from the unit hash
 * of an index and a per-cycle seed, so the same age gives the same picture each frame. Whether a
 * shader pack is active decides which layers receive which pieces.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.entity.CelestialSigil;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.syrevel.relics.skill.HisouScarletRules;
import com.syrevel.relics.skill.HisouSwordUse;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HisouScarletEffects {
  private static final double TAU = Math.PI * 2.0;
  public static void submit(HisouBladeFlames.Snapshot snapshot,
      PoseStack pose,
      SubmitNodeCollector queue,
      Matrix4f worldToCamera) {
    LivingEntity holder = snapshot.holder();
    // Nothing is drawn unless there is a holder and HisouSwordUse.forward accepts it; the age
    // below depends on the holder's use ticks.
    if (holder == null || !HisouSwordUse.forward(holder)) return;
      Minecraft mc = Minecraft.getInstance();
    float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
      // The age starts 3 ticks after use begins and is fractional through the partial tick, so the
      // animation runs smoothly between game ticks; the first 3 ticks give a negative age and
      // return below.
      double age = holder.getTicksUsingItem() + partial
        - 3.0F;
    if (age < 0.0
        || !HisouReadyPose.usesDisplay(
          new HisouReadyPose.Sample((float) age, holder.getUsedItemHand(), -1.0F),
          holder.getMainArm(), snapshot.display())) return;

    Camera camera = mc.gameRenderer.getMainCamera();
    Quaternionf camera_rotation = camera.rotation();
    // The camera's right, up and forward axes are rotated into world space and then carried by
    // worldToCamera into the pose's coordinate space, so quads spanned by right and up face the
    // camera.
    Basis basis = new Basis(
      local(worldToCamera, camera_rotation.transform(new Vector3f(1, 0, 0))),
      local(worldToCamera, camera_rotation.transform(new Vector3f(0, 1, 0))),
      local(worldToCamera, camera_rotation.transform(new Vector3f(0, 0, 1))));
    // The squared distance is compared with 32 squared (1024) to avoid a square root; near picks
    // the larger particle counts and segment counts in every emitter.
    boolean near = holder.distanceToSqr(camera.position()) < 32.0 * 32.0;
    boolean first_person = snapshot.display().firstPerson();
    // In first person every spread-scaled offset shrinks to 73 percent.
    double spread = first_person ? 0.73 : 1.0;
    double radius = HisouScarletOrb.radius(age);
    Vec3 orb_center = HisouScarletOrb.center(pose.last().pose(), radius);
    boolean shader_active = GoheiShaderCompat.isShaderPackActive();

    // A radius of 0.001 or less counts as no orb, so the orb layers are skipped, and so are the
    // halo, discharges and shards below.
    if (radius > 0.001) {
      double intensity = HisouScarletRules.charge(age);
      // With a shader pack the orb is a sphere plus a soft halo at order 3; without one a single
      // flat orb material at order 2 takes their place.
      if (shader_active) {
        queue.order(2).submitCustomGeometry(pose, HisouScarletOrb.sphereMaterial(),
            (entry, consumer) -> HisouScarletOrb.emitSphere(entry, consumer, orb_center,
                basis, radius, age, near));
        double alpha = intensity(age);
        queue.order(3).submitCustomGeometry(pose, HisouScarletOrb.haloMaterial(),
            (entry, consumer) -> HisouScarletOrb.emitSoftHalo(entry, consumer, orb_center,
                basis, radius, alpha));
      } else {
        queue.order(2).submitCustomGeometry(pose, HisouScarletOrb.material(),
            (entry, consumer) -> HisouScarletOrb.emit(entry, consumer, orb_center, radius,
                intensity));
      }
    }
    // Discharges, sparks and the flash always go into the bolts layer at order 3, and emit itself
    // checks age and radius.
    queue.order(3).submitCustomGeometry(pose, HisouFissureLight.bolts(),
        (entry, consumer) -> emit(entry, consumer, age, basis, orb_center, spread, near,
          shader_active));
    // Shards and stars begin only after age 4. Their solid pass goes into a translucent sigil
    // layer under a shader pack and into the opaque SolidMaterial layer otherwise.
    if (age > 4.0) {
      double open = intensity(age);
      queue.order(4).submitCustomGeometry(pose,
          shader_active ? EffectRenderLayers.translucent(CelestialSigil.WHITE)
              : SolidMaterial.LAYER,
          (entry, consumer) -> {
        orbitShards(entry, consumer, basis, orb_center, age, radius, near, false);
        scarletStars(entry, consumer, basis, orb_center, age, spread, open, near, false);
      });
      // Without a shader pack, a soft-glow pass at order 5 adds glows behind the orb, the shards
      // and the stars, plus the flash cross.
      if (!shader_active) {
        queue.order(5).submitCustomGeometry(pose, SoftGlow.layer(),
            (entry, consumer) -> {
          if (radius > 0.001) {
            SoftGlow.halo(entry, consumer, orb_center,
                basis.right.scale(radius * 4.8), basis.up.scale(radius * 4.8),
                16717384, (int) (125 * open));
          }
          orbitShards(entry, consumer, basis, orb_center, age, radius, near, true);
          scarletStars(entry, consumer, basis, orb_center, age, spread, open, near, true);
          // This soft flash cross uses the same flashReach and flashAngle as the flash method, so
          // the glow lines up with the sharp spokes drawn in the bolts layer.
          double flash = HisouScarletRules.flash(age);
          if (flash > 0.0) {
            Vec3 flash_center = orb_center.add(basis.depth.scale(0.1));
            double expansion = HisouScarletRules.flashGrowth(age);
            double reach = flashReach(expansion, spread);
            double rotation = flashAngle(age);
            Vec3 across = basis.radial(rotation);
            Vec3 down = basis.radial(rotation + Math.PI * 0.5);
            double width = 0.036 * expansion;
            SoftGlow.halo(entry, consumer, flash_center,
                across.scale(reach * 0.96), down.scale(width),
                6668287, (int) (194 * flash));
            SoftGlow.halo(entry, consumer, flash_center,
                down.scale(reach * 0.86), across.scale(width),
                6668287, (int) (194 * flash));
            SoftGlow.halo(entry, consumer, flash_center,
                basis.right.scale(0.19 * expansion), basis.up.scale(0.19 * expansion),
                4628479, (int) (153 * flash));
          }
        });
      }
    }
  }

  /**
   * transformDirection ignores translation and changes the given vector in place; the result is
   * copied into a Vec3.
   */
  private static Vec3 local(Matrix4f inverse, Vector3f world) {
    inverse.transformDirection(world);
    return new Vec3(world.x, world.y, world.z);
  }

  /**
   * Three axes in pose space: right and up span the camera-facing plane, and depth points along
   * the view axis.
   */
  record Basis(Vec3 right, Vec3 up, Vec3 depth) {
    /**
     * Gives cos·right + sin·up, so angle 0 points along right and π/2 along up; every circular
     * placement in this class goes through it.
     */
    Vec3 radial(double angle) {
      return right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
    }
  }
  // Untextured variant of the full overload.
  static void emit(PoseStack.Pose pose, VertexConsumer out, double age, Basis basis,
      Vec3 orb_center, double spread, boolean near) {
    emit(pose, out, age, basis, orb_center, spread, near, false);
  }

  /**
   * Draws the bolts-layer pieces in order: the halo without a shader pack, the discharges while an
   * orb exists, then the sparks and the flash, which run regardless of radius.
   */
  static void emit(PoseStack.Pose pose, VertexConsumer out, double age, Basis basis,
      Vec3 orb_center, double spread, boolean near, boolean shader_active) {
    if (age <= 0.0) return;
    // Negative before the fire tick; ignitionStrength turns this into the extra reach and size
    // added after release.
    double release_age = age - HisouScarletRules.FIRE_TICK;
    double ignition_strength = HisouScarletRules.ignitionStrength(release_age);
    double formation = HisouScarletRules.smooth(age / 13.0);
    double intensity = intensity(age);
    double radius = HisouScarletOrb.radius(age);

    if (radius > 0.001) {
      if (!shader_active) {
        halo(pose, out, basis, orb_center, radius, intensity, ignition_strength, near);
      }
      discharges(pose, out, basis, orb_center, age, radius, intensity, ignition_strength, near);
    }
    sparks(pose, out, basis, orb_center, age, spread, formation, ignition_strength, near);
    flash(pose, out, basis, orb_center, age, spread, ignition_strength, shader_active);
  }

  /**
   * The first factor rises over roughly the first 13 ticks. The second dims the result by up to
   * 0.32 times its smoothed value during the 9 ticks after the fire tick, so if both smooth terms
   * reach 1 the intensity settles at 0.68.
   */
  private static double intensity(double age) {
    return HisouScarletRules.smooth(age / 13.0)
        * (1.0 - 0.32 * HisouScarletRules.smooth(
          (age - HisouScarletRules.FIRE_TICK) / 9.0));
  }

  private static void halo(PoseStack.Pose pose, VertexConsumer out, Basis basis,
      Vec3 orb_center, double radius, double intensity, double ignition_strength, boolean near) {
    // The disks sit in a plane set back along depth by 1.08 radii from the orb center.
    Vec3 plane = orb_center.subtract(basis.depth.scale(radius * 1.08));
    int steps = near ? 48 : 16;

    // The outer disk spans 6.9 to 8.0 orb radii as ignition goes from 0 to 1, and the inner disk
    // spans 3.3 to 3.9, which puts a brighter core over a wider faint glow.
    HisouScarletLight.disk(pose, out, plane, basis.right, basis.up,
        radius * (6.9 + 1.1 * ignition_strength), 9831215,
        (int) (99 * intensity), 0.0, false, steps);
    HisouScarletLight.disk(pose, out, plane, basis.right, basis.up,
        radius * (3.3 + 0.6 * ignition_strength), 15733797,
        (int) (186 * intensity), 0.0, false, steps);
  }

  private static void sparks(PoseStack.Pose pose, VertexConsumer out, Basis basis,
      Vec3 orb_center, double age, double spread, double formation,
      double ignition_strength, boolean near) {
    int count = near ? 38 : 15;

    for (int index = 0; index < count; index++) {
      // Each spark moves at its own rate of 0.052 to 0.112 cycles per tick from its own offset.
      // The whole part of phase counts finished lifetimes, and the fraction t is progress through
      // the current one.
      double phase = age * (0.052 + 0.060 * unit(index, 1)) + unit(index, 2);
      // The seed changes every time phase crosses an integer, so each new lifetime of a spark gets
      // a new angle, distance and size, while index keeps sparks apart.
      int cycle = index * 131 + (int) Math.floor(phase) * 8_191;
      double t = phase - Math.floor(phase);
      double spiral = TAU * unit(cycle, 3) + t * (0.4 + 0.82 * unit(cycle, 4));
      // Every fourth spark (index 0, 4, 8, …) runs its life backward and falls in toward the orb;
      // the others fly out.
      double escape = index % 4 == 0 ? 1.0 - t : t;
      // For example, with spread 1, no ignition and the seed term at 0.5, an outward spark goes
      // from 0.12 to 0.12 + 0.83 = 0.95 over its life; full ignition multiplies this by 1.43.
      double distance = (0.12 + escape * (0.39 + 0.88 * unit(cycle, 5))) * spread
          * (1.0 + 0.43 * ignition_strength);
      Vec3 head = orb_center
          .add(basis.radial(spiral).scale(distance))
          .add(basis.depth.scale(distance * (1.5 * unit(cycle, 6) - 0.75)));
      double trail = spiral + 0.45 + unit(cycle, 7) * 1.12;
      Vec3 forward = basis.radial(trail);
      Vec3 side = basis.radial(trail + Math.PI * 0.5);
      // sin(πt) fades each spark in and out over its life, and formation holds every spark back
      // during the first ~13 ticks.
      double alpha = Math.sin(Math.PI * t) * formation;
      double streak = (0.016 + 0.071 * unit(cycle, 8)) * spread
          * (0.56 + 0.60 * alpha);
      double width = (0.004 + 0.008 * unit(cycle, 9)) * spread;
      int tail = (int) (116 * alpha);

      // Near the camera each spark gets a wider, dimmer under-streak, 1.5 times as long and 2.7
      // times as wide, under the main ray.
      if (near) {
        HisouScarletLight.ray(pose, out, head, forward, side,
            streak * 1.5, width * 2.7, 13831216, tail);
      }
      HisouScarletLight.ray(pose, out, head, forward, side, streak, width,
          index % 5 == 0 ? 16760184
              : 16730154, (int) (229 * alpha));
    }
  }

  static void orbitShards(PoseStack.Pose pose, VertexConsumer out, Basis basis,
      Vec3 orb_center, double age, double radius, boolean near, boolean soft) {
    // Shards appear only after age 5 and while an orb exists; introduction then eases them in over
    // the next 10 ticks.
    if (age <= 5.0 || radius <= 0.001) return;

    double introduction = HisouScarletRules.smooth(
        (age - 5.0)
            / 10.0);
    int count = near ? 17 : 8;

    for (int index = 0; index < count; index++) {
      double phase = age * (0.075 + 0.060 * unit(index, 14)) + unit(index, 17);
      double cycle = phase - Math.floor(phase);
      double life = introduction * Math.sin(Math.PI * cycle);

      // Shards whose life is nearly zero are skipped to save vertices.
      if (life < 0.035) continue;

      // The index term spreads the starting angles around the orbit, and each shard's own speed of
      // 0.28 to 0.44 radians per tick turns it backward over time.
      double theta = index * 2.399_963 - age * (0.28 + 0.16 * unit(index, 13));
      double distance = radius * (1.34 + 1.16 * unit(index, 19));
      // The tilt stays within ±1.18 radians, so cos_tilt stays above about 0.38 and the hypot
      // below can never be zero.
      double tilt = (unit(index, 20) - 0.5) * 2.36;
      // Each shard orbits in its own plane: horizontal and its 90° partner depth are rotated by
      // index·0.91 within the screen plane, and tilt leans the orbit toward the view axis.
      Vec3 horizontal = basis.radial(index * 0.91);
      Vec3 depth = basis.radial(index * 0.91 + Math.PI * 0.5);
      double cos_theta = Math.cos(theta);
      double sin_theta = Math.sin(theta);
      double cos_tilt = Math.cos(tilt);
      Vec3 position = orb_center
          .add(horizontal.scale(distance * cos_theta))
          .add(depth.scale(distance * sin_theta * cos_tilt))
          .add(basis.depth.scale(distance * sin_theta * Math.sin(tilt)));
      // The tangent is the orbit's derivative with respect to theta, keeping only the screen-plane
      // part and normalized; side is that tangent turned 90° in the plane, so each shard points
      // along its motion.
      double tangent_x = -sin_theta;
      double tangent_y = cos_theta * cos_tilt;
      double inverse_length = 1.0 / Math.hypot(tangent_x, tangent_y);
      Vec3 tangent = horizontal.scale(tangent_x * inverse_length)
          .add(depth.scale(tangent_y * inverse_length));
      Vec3 side = horizontal.scale(-tangent_y * inverse_length)
          .add(depth.scale(tangent_x * inverse_length));
      double length = radius * (0.73 + 0.89 * unit(index, 23)) * life;
      double width = radius * (0.14 + 0.10 * unit(index, 27)) * life;

      // In the soft pass a shard is one glow stretched 1.52 times its length and 4.4 times its
      // width, and no solid geometry is drawn.
      if (soft) {
        SoftGlow.halo(pose, out, position, tangent.scale(length * 1.52),
            side.scale(width * 4.4), 16718664,
            (int) (152 * life));
        continue;
      }

      // The solid shard is two quads sharing the center and the side points: a tail at one length
      // behind, a tip at 0.85 length ahead, the outer edge one width to one side and the inner
      // edge 0.72 width to the other. Every fourth shard gets the other center color.
      Vec3 outer_left = position.add(side.scale(width));
      Vec3 inner_left = position.subtract(side.scale(width * 0.72));
      int edge = 16725070;
      int center = index % 4 == 0
          ? 16774102 : 16761770;
      solidVertex(pose, out, position.subtract(tangent.scale(length)), edge);
      solidVertex(pose, out, outer_left, 16737615);
      solidVertex(pose, out, position, center);
      solidVertex(pose, out, inner_left, 16742492);
      solidVertex(pose, out, position, center);
      solidVertex(pose, out, outer_left, 16737615);
      solidVertex(pose, out, position.add(tangent.scale(length * 0.85)),
          16754054);
      solidVertex(pose, out, inner_left, 16742492);
    }
  }

  /**
   * Always full alpha; used for the opaque shard and star geometry.
   */
  private static void solidVertex(PoseStack.Pose pose, VertexConsumer out, Vec3 position,
      int color) {
    vertex(pose, out, position, color, 255);
  }

  // Four-pointed stars drifting around the orb, or their soft glow when soft is set.
  static void scarletStars(PoseStack.Pose pose, VertexConsumer out, Basis basis,
      Vec3 orb_center, double age, double spread, double intensity, boolean near, boolean soft) {
    int count = near ? 13 : 5;

    for (int index = 0; index < count; index++) {
      double phase = age * (0.035 + 0.070 * unit(index, 49)) + unit(index, 50);
      // life is the fraction of the current cycle, and the seed below changes with each whole
      // cycle, the same reseeding scheme used for sparks.
      double life = phase - Math.floor(phase);
      int cycle = index * 733 + (int) Math.floor(phase) * 3_083;
      double spin = TAU * unit(cycle, 51) - age * 0.125 + life * 0.45;
      // Every third star stays close, from 0.15 to 0.39, and the rest range from 0.40 to 1.16, all
      // times spread. Over a life the distance grows from 0.83 to 1.09 times this value.
      double distance = index % 3 == 0
          ? 0.15 + 0.24 * unit(cycle, 52)
          : 0.40 + 0.76 * unit(cycle, 52);
      distance *= spread;
      Vec3 center = orb_center
          .add(basis.radial(spin).scale(distance * (0.83 + 0.26 * life)))
          .add(basis.depth.scale(distance * (unit(cycle, 53) - 0.5)));
      double flash = Math.sin(Math.PI * life);

      // Stars too faint at this point in their life, or while overall intensity is low, are
      // skipped entirely.
      if (flash * intensity < 0.08) continue;

      // Size follows the square root of intensity, so stars stay visible while intensity is still
      // low. smooth(flash/0.42) makes a star reach full size early in its life.
      double radius = spread * (0.145 + 0.22 * Math.pow(unit(cycle, 54), 1.25))
          * Math.sqrt(intensity) * HisouScarletRules.smooth(flash / 0.42);
      double type = unit(cycle, 55);
      // Both the per-star type and the current flash pull the colors toward the second mix color.
      double luminance = type * (0.80 + 0.20 * flash);
      int outer = HisouElectricStyle.mix(13312069,
          16746645, luminance);
      int middle = HisouElectricStyle.mix(16741506,
          16774361, luminance);
      double orientation = (unit(cycle, 56) - 0.5) * 0.87 + life * 0.37;
      Vec3 vertical = basis.radial(orientation + Math.PI * 0.5);
      Vec3 horizontal = basis.radial(orientation);

      if (soft) {
        Vec3 west = horizontal.scale(radius * 0.82);
        Vec3 north = vertical.scale(radius);
        SoftGlow.halo(pose, out, center, west.scale(1.16), north.scale(1.10),
            HisouElectricStyle.mix(16717905,
                16742262, luminance),
            (int) (142 * flash * intensity));
        continue;
      }

      Vec3 major_horizontal = horizontal.scale(radius * 0.82);
      Vec3 major_vertical = vertical.scale(radius);
      // The shoulder color sits 54 percent of the way from the edge color to the core color.
      int radial = HisouElectricStyle.mix(outer, middle, 0.54);

      // Each quadrant is center -> far point -> shoulder close to the center ->
      // perpendicular point, giving a narrow-waisted four-pointed star.
      starQuarter(pose, out, center, major_horizontal, major_vertical,
          outer, radial, middle);
      // Each further call rotates the pair of arms by 90° (h,v → v,−h → −h,−v → −v,h), so the four
      // quarters close the star. The horizontal arms are 0.82 times as long as the vertical ones.
      starQuarter(pose, out, center, major_vertical, major_horizontal.scale(-1.0),
          outer, radial, middle);
      starQuarter(pose, out, center, major_horizontal.scale(-1.0),
          major_vertical.scale(-1.0), outer, radial, middle);
      starQuarter(pose, out, center, major_vertical.scale(-1.0), major_horizontal,
          outer, radial, middle);
    }
  }

  /**
   * One quad per quarter. The shoulder lies 8.4 percent of the way along start + end, so it stays
   * close to the center and the arms come out thin.
   */
  private static void starQuarter(PoseStack.Pose pose, VertexConsumer out, Vec3 center,
      Vec3 start, Vec3 end, int edge_color, int middle_color, int core_color) {
    solidVertex(pose, out, center, core_color);
    solidVertex(pose, out, center.add(start), edge_color);
    solidVertex(pose, out, center.add(start.add(end).scale(0.084)), middle_color);
    solidVertex(pose, out, center.add(end), edge_color);
  }

  /**
   * The nested class is only initialized when LAYER is first read, which happens only in submit's
   * path without a shader pack. The pipeline disables culling, uses a less-or-equal depth test and
   * takes ENTITY vertices as quads, matching what vertex writes.
   */
  private static final class SolidMaterial {
    private static final RenderType LAYER = SupernovaRenderTypeInvoker.createCosmos(
        "syrevel_hisou_scarlet_solid",
        RenderSetup.builder(SupernovaPipelineInvoker.registerCosmos(
                RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET)
                    .withLocation(SyrevelRelics.id("pipeline/hisou_scarlet_solid"))
                    .withCull(false)
                    .withDepthStencilState(new DepthStencilState(
                      CompareOp.LESS_THAN_OR_EQUAL, true))
                    .withVertexFormat(DefaultVertexFormat.ENTITY,
                      VertexFormat.Mode.QUADS)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build()))
            .createRenderSetup());
  }

  private static void discharges(PoseStack.Pose pose, VertexConsumer out, Basis basis,
      Vec3 orb_center, double age, double radius, double intensity,
      double ignition_strength, boolean near) {
    int count = near ? 12 : 5;
    int segments = near ? 10 : 6;

    for (int arc = 0; arc < count; arc++) {
      // Each arc has a slightly different period, and the arc·0.381966 offset staggers the arcs so
      // they do not flash together. The seed below changes every period, so each strike takes a
      // new shape.
      double phase = age * (0.125 + 0.008 * arc) + arc * 0.381_966;
      double t = phase - Math.floor(phase);
      int cycle = arc * 193 + (int) Math.floor(phase) * 7_079;
      // An arc fades in over the first 12 percent of its cycle and fades out from 54 percent to
      // the end; arcs below 0.025 alpha are skipped.
      double appear = HisouScarletRules.smooth(t / 0.12);
      double vanish = 1.0 - HisouScarletRules.smooth((t - 0.54) / 0.46);
      double alpha = appear * vanish * intensity;
      if (alpha < 0.025) continue;

      double side_angle = TAU * unit(cycle, 1) + t * 0.12;
      double curvature = 0.68 + 0.77 * unit(cycle, 2);
      // Arcs alternate the direction of their sideways sweep by parity, so neighbors bend opposite
      // ways.
      double sideways = (arc % 2 == 0 ? 1.0 : -1.0) * curvature;
      double reach = (0.47 + 0.48 * unit(cycle, 3))
          * (0.43 + 0.57 * intensity) * (1.0 + 0.35 * ignition_strength);
      // About 78 percent of the seed values put the arc on the +depth side of the orb, and the
      // rest on the −depth side.
      double face = unit(cycle, 4) < 0.78 ? 1.0 : -1.0;
      // Every arc starts at 0.86 radii from the center in the screen plane, offset 0.56 radii
      // along depth, so it leaves from the orb's surface.
      Vec3 previous = orb_center
          .add(basis.radial(side_angle).scale(radius * 0.86))
          .add(basis.depth.scale(face * radius * 0.56));
      Vec3 previous_normal = basis.radial(side_angle + Math.PI * 0.5);
      int previous_alpha = (int) (246 * alpha);

      for (int segment = 1; segment <= segments; segment++) {
        double u = (double) segment / segments;
        // The jitter is multiplied by sin(πu), which is zero at u = 1, so the end of the arc
        // follows the planned sweep and only the middle wanders.
        double angle = side_angle + sideways * u
          + (unit(cycle, segment + 8) - 0.5) * 0.56 * Math.sin(Math.PI * u);
        // The distance blends from the start point at 0.86 radii out to reach as u goes from 0 to
        // 1. For example, with radius 0.1 and reach 0.6, the midpoint before jitter is 0.043 + 0.3
        // = 0.343.
        double distance = radius * (1.0 - u) * 0.86 + reach * u
          + (unit(cycle, segment + 23) - 0.5) * reach * 0.28
            * Math.sin(Math.PI * u);
        Vec3 radial = basis.radial(angle);
        // The atan2 term turns the side vector by the angle that the sideways sweep makes with the
        // outward growth, so ribbon width lies roughly across the arc's path and not across its
        // radius.
        Vec3 normal = basis.radial(angle + Math.atan2(
            sideways * distance, reach - radius * 0.86) + Math.PI * 0.5);
        Vec3 point = orb_center.add(radial.scale(distance))
            .add(basis.depth.scale(face
                * (radius * 0.56 + reach * 0.44 * Math.sin(u * 2.05))));
        // The arc stays at full strength to about u = 0.31, then tapers to nothing at its tip.
        double taper = 1.0 - HisouScarletRules.smooth((u - 0.31) / 0.69);
        int point_alpha = (int) (255 * alpha * taper);
        // The width is capped at 0.011 and is thinner for small orbs: at radius 0.04 it is 0.0072.
        double line_width = Math.min(0.011, radius * 0.18);
        Vec3 previous_width = previous_normal.scale(line_width * 2.6);
        Vec3 point_width = normal.scale(line_width * 2.6);
        // A glow 2.6 times as wide is drawn at half alpha behind the core ribbon.
        arcGlow(pose, out, previous, point, previous_width, point_width,
            previous_alpha / 2, point_alpha / 2);
        ribbon(pose, out, previous, point, previous_normal.scale(line_width),
          normal.scale(line_width), 16766904, previous_alpha, point_alpha);
        // Only near the camera, where there are 10 segments, segments 3 and 6 each sprout a
        // two-part branch whose second part narrows to 15 percent width and fades to zero alpha.
        if (near && (segment == 3 || segment == 6)) {
          double branch_angle = angle + sideways * 0.70;
          Vec3 branch = point.add(basis.radial(branch_angle).scale(reach * 0.31));
          Vec3 end = point.add(branch.subtract(point).scale(0.48))
              .add(radial.scale(reach * 0.12));
          Vec3 branch_normal = basis.radial(angle + Math.PI * 0.5)
              .scale(line_width * 0.65);
          ribbon(pose, out, point, end, branch_normal, branch_normal,
              16747629, point_alpha, point_alpha * 2 / 3);
          ribbon(pose, out, end, branch, branch_normal, branch_normal.scale(0.15),
              16747629, point_alpha * 2 / 3, 0);
        }
        // The next segment starts from this point's position, normal and alpha, so the segments
        // join into one unbroken strip.
        previous = point;
        previous_normal = normal;
        previous_alpha = point_alpha;
      }
    }
  }

  /**
   * Two quads fan out from the centerline, opaque along the line and transparent at both outer
   * edges, so the glow fades sideways on either side.
   */
  private static void arcGlow(PoseStack.Pose pose, VertexConsumer out,
      Vec3 start, Vec3 end, Vec3 start_width, Vec3 end_width,
      int start_alpha, int end_alpha) {
    int color = 14029630;
    vertex(pose, out, start.subtract(start_width), color, 0);
    vertex(pose, out, end.subtract(end_width), color, 0);
    vertex(pose, out, end, color, end_alpha);
    vertex(pose, out, start, color, start_alpha);
    vertex(pose, out, start, color, start_alpha);
    vertex(pose, out, end, color, end_alpha);
    vertex(pose, out, end.add(end_width), color, 0);
    vertex(pose, out, start.add(start_width), color, 0);
  }

  /**
   * One quad with its edges offset by ±width at each end. Alpha differs per end, so the strip
   * fades along its length.
   */
  private static void ribbon(PoseStack.Pose pose, VertexConsumer out,
      Vec3 start, Vec3 end, Vec3 start_width, Vec3 end_width,
      int color, int start_alpha, int end_alpha) {
    vertex(pose, out, start.subtract(start_width), color, start_alpha);
    vertex(pose, out, end.subtract(end_width), color, end_alpha);
    vertex(pose, out, end.add(end_width), color, end_alpha);
    vertex(pose, out, start.add(start_width), color, start_alpha);
  }

  // Hashes seed and salt to a value in [0, 1) from the top 24 bits.
  private static double unit(int seed, int salt) {
    // int multiplication overflow wraps by Java rules and is part of the mixing. The same seed and
    // salt always give the same value, so particles keep their traits from frame to frame, and
    // each salt picks an independent trait.
    int value = seed * 0x9E37_79B9 + salt * 0x85EB_CA6B;
    value ^= value >>> 16;
    value *= 0x7FEB_352D;
    value ^= value >>> 15;
    return (value >>> 8) / (double) 0x0100_0000;
  }

  private static void flash(PoseStack.Pose pose, VertexConsumer out, Basis basis,
      Vec3 orb_center, double age, double spread, double ignition_strength,
      boolean shader_active) {
    double flash = HisouScarletRules.flash(age);

    // The flash draws two crossing spoke bundles (the second at 89 percent reach) with a small
    // disk and a ring at 34 percent of the reach, all pushed 0.10 along depth.
    if (flash > 0.0) {
      double growth = HisouScarletRules.flashGrowth(age);
      double reach = flashReach(growth, spread);
      double angle = flashAngle(age);
      Vec3 center = orb_center.add(basis.depth.scale(0.10));
      Vec3 first = basis.radial(angle);
      Vec3 second = basis.radial(angle + Math.PI * 0.5);
      crossSpoke(pose, out, center, first, second, reach, growth, flash);
      crossSpoke(pose, out, center, second, first, reach * 0.89, growth, flash);
      HisouScarletLight.disk(pose, out, center, first, second, 0.12 * growth,
          10940159, (int) (226 * flash), 0.0, false, 16);
      HisouScarletLight.ring(pose, out, center, first, second, reach * 0.34,
          0.005 + 0.0035 * growth, 9821951,
          (int) (196 * flash), 64);
    }

    double discharge_age = age - HisouScarletRules.FIRE_TICK;

    // A burst lasting 7 ticks after the fire tick: alpha falls from 1 toward 0 while the star
    // turns 0.07 radians per tick.
    if (discharge_age >= 0.0 && discharge_age < 7.0) {
      double alpha = 1.0 - HisouScarletRules.smooth(
        discharge_age / 7.0);
      // With spread 1 the base is 1.68. The star starts at 0.70 times that, 1.176, and once the
      // smoothing reaches 1 after 4 ticks it grows to 1.35 times that, 2.268.
      double reach = (1.02 + 0.66 * spread) * (0.70 + 0.65
        * HisouScarletRules.smooth(discharge_age / 4.0));
      star(pose, out, basis, orb_center, reach, 0.087,
          0.12 + discharge_age * 0.07,
          16720973, 16775152,
          alpha, 0.27, shader_active);
      // The ring widens by 0.20·spread per tick; with spread 1 it is 1.29 at discharge age 5.
      double ring_radius = spread * (0.29 + discharge_age * 0.20);
      HisouScarletLight.ring(pose, out, orb_center, basis.right, basis.up,
          ring_radius, 0.014 + 0.025 * ignition_strength,
          16748196, (int) (136 * alpha), 48);
    }
  }

  private static double flashReach(double growth, double spread) {
    // With spread 1 the reach is 5.6 times the growth; in first person (0.73) it is 5.3435 times
    // the growth.
    return (4.65 + 0.95 * spread) * growth;
  }

  private static double flashAngle(double age) {
    return -0.10 + HisouScarletRules.flashSpin(age) * 0.15;
  }

  /**
   * Three rays stacked from wide, long and dimmer to thin, short and fully opaque, giving a bright
   * core inside each spoke.
   */
  private static void crossSpoke(PoseStack.Pose pose, VertexConsumer out, Vec3 center,
      Vec3 forward, Vec3 side, double length, double growth, double alpha) {
    HisouScarletLight.ray(pose, out, center, forward, side, length, 0.021 * growth,
        2521855, (int) (214 * alpha));
    HisouScarletLight.ray(pose, out, center, forward, side, length * 0.92,
        0.0105 * growth, 5815807, (int) (255 * alpha));
    HisouScarletLight.ray(pose, out, center, forward, side, length * 0.73,
        0.0046 * growth, 15596287, (int) (255 * alpha));
  }

  private static void star(PoseStack.Pose pose, VertexConsumer out, Basis basis,
      Vec3 orb_center, double length, double width, double rotation,
      int color, int hot, double alpha, double plane_offset, boolean shader_active) {
    Vec3 center = orb_center.add(basis.depth.scale(plane_offset));

    // The wide backing disk is drawn only without a shader pack.
    if (!shader_active) {
      HisouScarletLight.disk(pose, out, center, basis.right, basis.up, length * 0.56,
          color, (int) (156 * alpha), 0.0, false, 48);
    }
    // The four rays are 45° apart starting at rotation, with lengths 1.0, 0.46, 0.76 and 0.46.
    // Each carries a hot inner ray at 77 percent length and 36 percent width.
    for (int ray = 0; ray < 4; ray++) {
      double angle = rotation + ray * Math.PI / 4.0;
      double reach = length * (ray % 2 == 0 ? (ray == 0 ? 1.0 : 0.76) : 0.46);
      Vec3 forward = basis.radial(angle);
      Vec3 side = basis.radial(angle + Math.PI * 0.5);
      HisouScarletLight.ray(pose, out, center, forward, side, reach, width, color,
          (int) (189 * alpha));
      HisouScarletLight.ray(pose, out, center, forward, side, reach * 0.77,
          width * 0.36, hot, (int) (254 * alpha));
    }
    HisouScarletLight.disk(pose, out, center, basis.right, basis.up, length * 0.142,
        hot, (int) (255 * alpha), 0.0, false, 16);
  }

  private static void vertex(PoseStack.Pose pose, VertexConsumer out, Vec3 position,
      int rgb, int alpha) {
    // Alpha is clamped to 0–255 and packed into the top byte, so rgb must fit in the low 24 bits.
    // The fixed UV, no overlay, full-bright light and a constant up normal keep the effect
    // unaffected by world lighting.
    out.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
        .setColor((Math.clamp(alpha, 0, 255) << 24) | rgb)
        .setUv(0.5F, 0.5F)
        .setOverlay(OverlayTexture.NO_OVERLAY)
        .setLight(LightTexture.FULL_BRIGHT)
        .setNormal(pose, 0.0F, 1.0F, 0.0F);
  }

  /**
   * Only static members; no instances are created.
   */
  private HisouScarletEffects() {
  }
}
