/*
 * Places smoke and flame particles on a ring around where a player's Hakkero was last drawn.
 * Rendering calls capture with a Snapshot and the item's pose, which stores a per-hand Anchor. The
 * end-of-tick handler tracks which nearby players are firing, moves them into a timed cooling
 * state when firing stops, and calls emit at fixed tick intervals. emit spawns only when a recent
 * anchor from the matching phase exists, and all maps are cleared when the client level changes.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.skill.HakkeroBeam;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/// Smoke and flame particles around a held Hakkero while it fires and cools down.
public final class HakkeroSmoke {
   public record Snapshot(Player holder, ItemDisplayContext display, boolean casting) {}
   public interface Access { void hakkero$held(Snapshot snapshot); }
   /**
    * Captured hand pose in world space: the centre, the half-extent axes, the holder's position
    * and game time at capture, whether it came from a first-person render, and the casting flag at
    * that moment.
    */
   private record Anchor(Vec3 center, Vec3 right, Vec3 up, Vec3 holderPosition, long tick, boolean first,
         boolean casting) {}
   /**
    * Cooling lasts until game time end and keeps the profile that was firing, which picks the
    * emission rate.
    */
   private record Cooling(long end, HakkeroBeam.Profile profile) {}

   /**
    * Holds the profile of each player currently firing; removing a player from it is what starts
    * cooling.
    */
   private static final Map<Player, HakkeroBeam.Profile> FIRING = new HashMap<>();
   private static final Map<Player, Cooling> COOLING = new HashMap<>();
   /**
    * Index 0 is the main hand and 1 the off hand. Weak keys let entries go with unreferenced
    * players, and a level change also clears the map.
    */
   private static final Map<Player, Anchor[]> ANCHORS = new WeakHashMap<>();
   private static ClientLevel world;
   /**
    * Last game time handled, so several client ticks within one game tick emit only once.
    */
   private static long lastTick = Long.MIN_VALUE;

   public static void initialize() {
      ClientTickEvents.END_CLIENT_TICK.register(HakkeroSmoke::tick);
   }

   private static void tick(Minecraft mc) {
      if (world != mc.level) {
         world = mc.level;
         FIRING.clear();
         COOLING.clear();
         ANCHORS.clear();
         lastTick = Long.MIN_VALUE;
      }
      if (world == null || mc.player == null || mc.isPaused()) return;
      long now = world.getGameTime();
      if (now == lastTick) return;
      lastTick = now;
      // Prunes players that were removed or are on another level; cooling entries also expire once
      // now reaches end.
      FIRING.keySet().removeIf(player -> player.isRemoved() || player.level() != world);
      COOLING.entrySet().removeIf(entry -> entry.getKey().isRemoved()
            || entry.getKey().level() != world || now >= entry.getValue().end());
      for (var player : world.players()) {
         // 64-block radius, compared squared.
         if (player.distanceToSqr(mc.player) > 64 * 64) continue;
         // Firing means the beam is active and the use time has reached the profile's charge
         // ticks.
         boolean firing = HakkeroBeam.active(player)
               && player.getTicksUsingItem() >= HakkeroBeam.profile(player).chargeTicks();
         if (firing) {
            var profile = HakkeroBeam.profile(player);
            FIRING.put(player, profile);
            COOLING.remove(player);
            // NORMAL emits nothing while firing; SUPERNOVA emits 3 puffs every 3 ticks and any
            // other profile 1 every 5.
            if (profile != HakkeroBeam.NORMAL && now % (profile == HakkeroBeam.SUPERNOVA ? 3 : 5) == 0)
               emit(player, true, profile == HakkeroBeam.SUPERNOVA ? 3 : 1, false);
            continue;
         }
         // On the first non-firing tick after firing, cooling is scheduled for the profile's
         // cooldown; for example, now 100 with cooldown 40 smokes until 140.
         var ended = FIRING.remove(player);
         if (ended != null) COOLING.put(player,
               new Cooling(now + ended.cooldownTicks(), ended));
         var cooling = COOLING.get(player);
         // Cooling particles show only while the player still holds a Hakkero.
         if (cooling != null && HakkeroBeam.holding(player)) {
            boolean supreme = cooling.profile() == HakkeroBeam.SUPERNOVA;
            if (now % (supreme ? 3 : 5) == 0) emit(player, false, supreme ? 2 : 1, false);
            // A count of 0 with flame set spawns a single flame and no smoke.
            if (now % (supreme ? 16 : 24) == 0) emit(player, false, 0, true);
         }
      }
   }

   /// Records where the held Hakkero was drawn, per hand, as an anchor for the particles.
   public static void capture(Snapshot snapshot, PoseStack pose) {
      Minecraft mc = Minecraft.getInstance();
      // Skipped while a screen is open or during a shadow pass, so only the visible world render
      // sets anchors.
      if (mc.level == null || snapshot.holder().level() != mc.level || mc.screen != null
            || GoheiShaderCompat.isShadowPass()) return;
      var display = snapshot.display();
      boolean first = display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
            || display == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
            third = display == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
            || display == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
      if (!first && !third) return;
      var holder = snapshot.holder();
      // For the local player only the render matching the current camera perspective counts, so
      // the other perspective cannot overwrite the anchor.
      if (holder == mc.player && first != mc.options.getCameraType().isFirstPerson()) return;
      var camera = mc.gameRenderer.getMainCamera();
      Matrix4f matrix = new Matrix4f(pose.last().pose());
      // When hands are drawn in camera space, the camera rotation and model-view stack are
      // prepended to reach the same camera-relative frame used by the other renders.
      if (first && GoheiShaderCompat.usesCameraSpaceHands())
         matrix = new Matrix4f().rotation(camera.rotation()).mul(RenderSystem.getModelViewStack()).mul(matrix);
      // Item-space centre and half-axes are carried into camera-relative space, then offset by the
      // camera position to give world coordinates.
      var c = matrix.transformPosition(new Vector3f(.5f, .5f, .53f));
      var r = matrix.transformDirection(new Vector3f(.52f, 0, 0));
      var u = matrix.transformDirection(new Vector3f(0, .43f, 0));
      var center = camera.position().add(c.x, c.y, c.z);
      // Rejects non-finite results and centres more than 4 blocks (16 squared) from the holder.
      if (!Double.isFinite(center.lengthSqr()) || center.distanceToSqr(holder.position()) > 16) return;
      boolean left = display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
            || display == ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
            main = left == (holder.getMainArm() == HumanoidArm.LEFT);
      float delta = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
      ANCHORS.computeIfAbsent(holder, p -> new Anchor[2])[main ? 0 : 1] = new Anchor(center,
            new Vec3(r.x, r.y, r.z), new Vec3(u.x, u.y, u.z), holder.getPosition(delta),
            mc.level.getGameTime(), first, snapshot.casting());
   }

   /// Spawns particles on a ring around the hand's anchor, shifted by how far the holder moved since capture.
   private static void emit(Player holder, boolean casting, int count, boolean flame) {
      var anchors = ANCHORS.get(holder);
      if (anchors == null) return;
      // While casting, the hand comes from the hand in use; while cooling, it is the main hand if
      // that holds a Hakkero, else the off hand.
      boolean main = casting ? holder.getUsedItemHand() == InteractionHand.MAIN_HAND
            : HakkeroBeam.isHakkero(holder.getMainHandItem());
      var anchor = anchors[main ? 0 : 1];
      var mc = Minecraft.getInstance();
      // Anchors older than 3 game ticks or captured in the other phase are ignored, so a stale
      // pose is not used.
      if (anchor == null || world.getGameTime() - anchor.tick() > 3
            || anchor.casting() != casting) return;
      if (holder == mc.player && anchor.first() != mc.options.getCameraType().isFirstPerson()) return;
      // Shifts the captured centre by the holder's movement since capture, keeping the ring on the
      // hand between renders.
      var origin = anchor.center().add(holder.position().subtract(anchor.holderPosition()));
      var random = world.getRandom();
      for (int i = 0; i < count; i++) {
         // The radius runs from 0.80 to 1.05 in units of the right and up axes, which already
         // carry the 0.52 and 0.43 half-sizes, so the ring is an ellipse around the item.
         double angle = random.nextDouble() * Math.PI * 2, radius = .80 + random.nextDouble() * .25;
         var point = origin.add(anchor.right().scale(Math.cos(angle) * radius))
               .add(anchor.up().scale(Math.sin(angle) * radius));
         world.addParticle(ParticleTypes.SMOKE, point.x, point.y, point.z, 0, .018, 0);
         world.addParticle(ParticleTypes.WHITE_SMOKE, point.x, point.y + .01, point.z, 0, .024, 0);
      }
      if (flame) {
         double angle = random.nextDouble() * Math.PI * 2;
         var point = origin.add(anchor.right().scale(Math.cos(angle)))
               .add(anchor.up().scale(Math.sin(angle)));
         world.addParticle(ParticleTypes.SMALL_FLAME, point.x, point.y, point.z, 0, .012, 0);
      }
   }
}
