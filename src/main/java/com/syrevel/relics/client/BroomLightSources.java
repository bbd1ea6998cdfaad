/*
 * Gathers the lights this client should show around the local player for one tick and returns them
 * as a keyed, ordered and capped list. collect walks the level's renderable entities in range. It
 * turns held lantern brooms, gohei, broom glows and broom effect points into Source entries
 * through the add overloads, then adds level-wide flashes. It sorts the result by kind and
 * distance, cuts it to 128 entries and appends daystar meteors without a cap. Each key joins an
 * entity id with a per-entity slot, so a light keeps its key across ticks while its entity id and
 * slot stay the same.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.entity.RideableBroomEntity;
import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.entity.SanaeDaystarEntity;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.skill.SanaeFaith;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Collects the light sources around the player for the broom lighting. */
public final class BroomLightSources {
    /**
     * Declaration order is the sort priority in collect: lanterns survive the 128 cap first, then
     * daystar lights, then other lights, while meteors are appended after the cap in any case.
     */
    public enum Kind { LANTERN, DAYSTAR, OTHER, METEOR }

    /**
     * key holds the owning entity id in the high 32 bits and a slot in the low 32 bits, built by
     * the last add overload.
     */
    public record Source(long key, BroomLightField.Light light, Kind kind) {}

    /**
     * Returns an immutable list, which is empty when no level or player is loaded.
     */
    public static List<Source> collect(Minecraft mc) {
        if (mc.level == null || mc.player == null) return List.of();
        ArrayList<Source> out = new ArrayList<>();
        ArrayList<Source> meteors = new ArrayList<>();
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity.isRemoved()) continue;
            double dist = entity.distanceToSqr(mc.player);
            // Daystar orbs are kept out to 88 blocks because they are checked before the 64-block
            // cutoff below; both limits compare squared distances.
            if (entity instanceof SanaeDaystarEntity daystar
                    && dist <= 88.0 * 88.0) {
                SanaeDaystarLighting.collectOrb(out, daystar);
                continue;
            }
            if (dist > 64.0 * 64.0) continue;
            // Meteors go to their own list so they skip both the sort and the 128 cap.
            if (entity instanceof SanaeBulletEntity meteor
                    && meteor.kind() == SanaeBulletEntity.Kind.DAYSTAR_METEOR) {
                SanaeDaystarLighting.collectMeteor(meteors, meteor);
                continue;
            }
            if (entity instanceof LivingEntity living) {
                boolean visibleBroom = living.getVehicle() instanceof RideableBroomEntity;
                List<ItemStack> hands = List.of(living.getMainHandItem(), living.getOffhandItem());
                // Index 0 is the main hand and 1 the offhand, and the index doubles as the slot:
                // lanterns use slots 0-1, broom glows 2-3, gohei 220-221 and effect points 4
                // upward.
                for (int hand = 0; hand < 2; hand++) {
                    ItemStack stack = hands.get(hand);
                    if (stack.is(ModItems.LANTERN_BROOM))
                        add(out, entity.getId(), hand, BroomLanternLight.position(entity, hand),
                                15, true);
                    if (living instanceof Player player && stack.is(ModItems.SANAE_GOHEI)) {
                        InteractionHand actualHand =
                                hand == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                        int tier = SanaeFaith.lightTier(player, actualHand);
                        if (tier > 0) {
                            Vec3 look = player.getLookAngle();
                            // side is the horizontal perpendicular of the look vector, and the
                            // sign of sideArm moves the light onto the arm that really holds the
                            // gohei, negative when that arm is the left one.
                            var side = new Vec3(-look.z, 0.0, look.x).normalize();
                            double sideArm = ((player.getMainArm() == HumanoidArm.LEFT) == (hand == 0)
                                    ? -0.39 : 0.39);
                            Vec3 gohei = player.position().add(0.0, player.getBbHeight() * 0.67, 0.0)
                                    .add(look.scale(0.33)).add(side.scale(sideArm));
                            // Brightness is capped at 15 and the radius grows with tier; tier 2
                            // gives brightness 11 and radius 3.0.
                            add(out, entity.getId(), 220 + hand, gohei,
                                    9 + Math.min(6, tier), false, 2.0 + tier * 0.5);
                        }
                    }
                    // Holding a broom counts as a visible broom even when not riding one, so its
                    // effect points below are collected as well.
                    if (MagicBroomItem.isBroom(stack)) {
                        visibleBroom = true;
                        if (BroomPlayerAnimation.magicGlow(entity))
                            add(out, entity.getId(), hand + 2,
                                    entity.position().add(0.0, entity.getBbHeight() * 0.6, 0.0),
                                    5, false);
                    }
                }
                if (visibleBroom) {
                    int slot = 4;
                    // Effect points take consecutive slots starting at 4, so each point keeps its
                    // own key under this entity.
                    for (BroomEffectLights.Point point : BroomEffectLights.points(living))
                        add(out, entity.getId(), slot++, point.position(), point.luminance(), false);
                }
            } else if (entity instanceof RideableBroomEntity broomEntity
                    && broomEntity.broom().is(ModItems.LANTERN_BROOM)) {
                add(out, entity.getId(), 200, BroomLanternLight.position(entity, 0), 15, true);
            } else if (entity instanceof ItemEntity item && item.getItem().is(ModItems.LANTERN_BROOM)) {
                add(out, entity.getId(), 0, BroomLanternLight.position(entity, 0), 15, true);
            }
        }
        // Flashes belong to no entity, so they share the entity id Integer.MIN_VALUE and are told
        // apart by their map key, used as the slot.
        for (var flash : BroomEffectLights.flashes(mc.level).entrySet())
            add(out, Integer.MIN_VALUE, flash.getKey(), flash.getValue().position(),
                    flash.getValue().luminance(), false);
        Vec3 origin = mc.player.position();
        // Kind order comes first, then squared distance from the player, so nearer lights win
        // within the same kind when the list is cut.
        out.sort(Comparator.comparing(Source::kind).thenComparingDouble(source -> {
            var light = source.light();
            return origin.distanceToSqr(light.x(), light.y(), light.z());
        }));
        // At most 128 entries remain before meteors are added, so the result can exceed 128 by the
        // number of meteors.
        if (out.size() > 128) out.subList(128, out.size()).clear();
        out.addAll(meteors);
        return List.copyOf(out);
    }

    private static void add(List<Source> out, int entity, int slot, Vec3 position,
            int brightness, boolean lantern) {
        // Lanterns use a fixed radius of 11.625, while other lights scale with brightness: 15
        // gives 7.75 and 5 gives about 2.58.
        double radius = lantern ? 11.625 : Math.max(0.5, 7.75 * brightness / 15.0);
        add(out, entity, slot, position, brightness, lantern, radius);
    }

    private static void add(List<Source> out, int entity, int slot, Vec3 position,
            int brightness, boolean lantern, double radius) {
        // The boolean picks LANTERN or OTHER, and every light from these two overloads uses linear
        // falloff.
        add(out, entity, slot, position, brightness, lantern ? Kind.LANTERN : Kind.OTHER,
                radius, BroomLightField.Falloff.LINEAR);
    }

    /**
     * The only overload that takes a kind, a fractional brightness and a falloff; the other two
     * end here.
     */
    static void add(List<Source> out, int entity, int slot, Vec3 position, double brightness,
            Kind kind, double radius, BroomLightField.Falloff falloff) {
        // Lights with no positive brightness are dropped, as are lights with a NaN or infinite
        // coordinate, including any so large that its squared length overflows.
        if (brightness <= 0.0 || !Double.isFinite(position.lengthSqr())) return;
        // The mask stops a negative slot from sign-extending into the entity bits; entity 7 with
        // slot 3 gives 0x0000000700000003.
        out.add(new Source(((long) entity << 32) | (slot & 0xffff_ffffL),
                new BroomLightField.Light(position.x, position.y, position.z,
                        brightness, radius, falloff), kind));
    }

    private BroomLightSources() {}
}
