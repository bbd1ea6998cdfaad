/*
 * Keeps a trail as a chain of knots whose first knot follows a moving head, keeping the previous
 * tick's positions for render interpolation. advance runs once per tick: it snapshots, moves the
 * head, optionally pulls knots in, and caps neighbour gaps; visible then builds a subdivided,
 * anchor-relative polyline.
 */
package com.syrevel.relics.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.phys.Vec3;

final class SanaeTrailChain {
   static final int KNOTS = 28;
   static final int METEOR_KNOTS = 38;
   private static final double MIN_DISTANCE_SQUARED = 1.0E-4;
   private final Vec3[] current;
   private final Vec3[] previous;

   SanaeTrailChain(Vec3 origin, int knots) {
      this.current = new Vec3[knots];
      this.previous = new Vec3[knots];
      Arrays.fill(this.current, origin);
      Arrays.fill(this.previous, origin);
   }

   void advance(Vec3 head, double spacing, double collapse) {
      int knots = this.current.length;
      System.arraycopy(this.current, 0, this.previous, 0, knots);
      this.current[0] = head;
      if (collapse > 0.0) {
         // Tail-first, so each knot moves toward its predecessor's old spot; with 28 knots and
         // collapse 0.2, the last knot gets pull min(1, 0.75) * 0.38 = 0.285.
         for (int i = knots - 1; i > 0; i--) {
            double tail = (double)i / (knots - 1);
            double pull = Math.min(1.0, collapse + tail * 0.55) * 0.38;
            this.current[i] = this.current[i].lerp(this.current[i - 1], pull);
         }
      }

      double limit = spacing * spacing;
      // Head-first, so each knot is clamped against an already settled predecessor.
      for (int i = 1; i < knots; i++) {
         Vec3 delta = this.current[i].subtract(this.current[i - 1]);
         double squared = delta.lengthSqr();
         if (squared > limit) {
            this.current[i] = this.current[i - 1].add(delta.scale(spacing / Math.sqrt(squared)));
         }
      }
   }

   List<Vec3> visible(Vec3 anchor, float partial, int subdivisions) {
      ArrayList<Vec3> path = new ArrayList<>((this.current.length - 1) * subdivisions + 1);
      Vec3 prev = Vec3.ZERO;
      path.add(prev);

      for (int i = 1; i < this.current.length; i++) {
         Vec3 next = this.previous[i].lerp(this.current[i], partial).subtract(anchor);
         // Points within 0.01 blocks of the last kept point are dropped.
         if (!(next.distanceToSqr(prev) <= MIN_DISTANCE_SQUARED)) {
            for (int sample = 1; sample < subdivisions; sample++) {
               path.add(prev.lerp(next, (double)sample / subdivisions));
            }

            path.add(next);
            prev = next;
         }
      }

      return List.copyOf(path);
   }
}
