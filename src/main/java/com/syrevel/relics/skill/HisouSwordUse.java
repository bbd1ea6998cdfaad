package com.syrevel.relics.skill;

import com.syrevel.relics.item.HisouSwordItem;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class HisouSwordUse {
    /// Ticks the sword must be held before the use is ready.
    public static final int HOLD_TICKS = 4;
    /// Ticks before the raise begins, then the raise itself (`lift`).
    public static final int FORWARD_HOLD_TICKS = 3;
    public static final int RAISE_TICKS = 2;
    /// Ticks over which the raise fades after release.
    public static final int RETURN_TICKS = 6;
    /**
     * Sentinel start tick for a slam that is requested but not yet activated; `active()` compares
     * against it.
     */
    private static final long PENDING = Long.MIN_VALUE;

    public record Session(InteractionHand hand, boolean slam, long started) {
        public Session(InteractionHand hand, boolean slam) {
            // New sessions always start pending; only `activateSlam` stores a real start tick.
            this(hand, slam, PENDING);
        }

        public boolean active() {
            return slam && started != PENDING;
        }
    }

    /// Keyed weakly by level and by user, so unloaded levels and entities drop their state.
    private static final Map<Level, Map<LivingEntity, Session>> SESSIONS = Collections.synchronizedMap(new WeakHashMap<>());

    private static Map<LivingEntity, Session> sessions(LivingEntity user) {
        return SESSIONS.computeIfAbsent(user.level(), ignored -> Collections.synchronizedMap(new WeakHashMap<>()));
    }

    public static void begin(LivingEntity user, InteractionHand hand, boolean slam) {
        sessions(user).put(user, new Session(hand, slam));
    }

    public static Session end(LivingEntity user) {
        Map<LivingEntity, Session> sessions = SESSIONS.get(user.level());
        return sessions == null ? null : sessions.remove(user);
    }

    private static Session session(LivingEntity user) {
        Map<LivingEntity, Session> sessions = SESSIONS.get(user.level());
        return sessions == null ? null : sessions.get(user);
    }

    /// True while an activated slam is held in the session's hand.
    public static boolean slam(LivingEntity user) {
        if (!usingSword(user)) return false;
        Session session = session(user);
        // The hand must match the hand in use now, so a session begun with the other hand does not
        // count.
        return session != null && session.active() && session.hand == user.getUsedItemHand();
    }

    /// True while a slam has been requested but not yet activated.
    public static boolean pendingSlam(LivingEntity user) {
        if (!usingSword(user)) return false;
        Session session = session(user);
        return session != null && session.slam
                && !session.active() && session.hand == user.getUsedItemHand();
    }

    public static void activateSlam(LivingEntity user, InteractionHand hand, int age) {
        // Backdates the start by `age`, so `slamAge` reports it at once. Example: game time 100
        // and age 3 give start 97; a negative age counts as 0.
        sessions(user).put(user, new Session(hand, true, user.level().getGameTime() - Math.max(0, age)));
    }

    public static long slamAge(LivingEntity user) {
        return slam(user) ? user.level().getGameTime() - session(user).started : -1L;
    }

    /// Uses the session when there is one; otherwise falls back to the item's mode.
    public static boolean forward(LivingEntity user) {
        if (!usingSword(user)) return false;
        Session session = session(user);
        return session != null ? !session.slam : HisouModes.mode(user.getUseItem()) == 0;
    }

    private static boolean usingSword(LivingEntity user) {
        return user.isUsingItem() && user.getUseItem().getItem() instanceof HisouSwordItem;
    }

    public static boolean ready(int elapsed) {
        return elapsed >= HOLD_TICKS;
    }

    /// Stays at zero for the hold ticks, then eases up to one over the raise ticks.
    public static float lift(double elapsed) {
        // Uses `FORWARD_HOLD_TICKS`, not `HOLD_TICKS`. Example: elapsed 3 gives 0, elapsed 4 gives
        // 0.5, elapsed 5 or more gives 1.
        return (float) smooth((elapsed - FORWARD_HOLD_TICKS)
                / RAISE_TICKS);
    }

    public static float weight(double elapsed, double released) {
        // A negative `released` means not yet released, so the weight is the full lift. After
        // release it fades: released 3 halves it and released 6 reaches 0.
        return lift(elapsed) * (released < 0.0F ? 1.0F : 1.0F - (float) smooth(released / RETURN_TICKS));
    }

    private static double smooth(double t) {
        // Clamping keeps the curve flat outside 0..1. It is then 3t² − 2t³, so t = 0.5 gives 0.5.
        t = Math.clamp(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    private HisouSwordUse() {
    }
}
