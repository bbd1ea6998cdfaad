/*
 * Keeps each player's broom mana (0-1000), magic mode flag and focus (0-320) as persistent
 * attachments that are copied on death, and pushes them to clients. A server tick handler
 * regenerates mana and, while the player holds or rides a broom or passes HakkeroBeam.holding,
 * calls sync; sync sends a mana packet only when it differs from the last one stored and a glow
 * packet to the player and their trackers. Focus is gained only in magic mode and climbs through
 * stages 0-4 set by FOCUS_THRESHOLDS; payForAttack spends mana and consumeFocus spends focus.
 * initialize must run once so the payload types and handlers are registered before anything is
 * sent.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.RideableBroomEntity;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.network.BroomGlowPayload;
import com.syrevel.relics.network.BroomManaPayload;
import com.mojang.serialization.Codec;

import java.util.WeakHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public final class BroomMagic {
    /**
     * Mana points on the 0-1000 scale; the one-argument payForAttack charges NORMAL_ATTACK_COST.
     */
    public static final int NORMAL_ATTACK_COST = 30, HEAVY_ATTACK_COST = 80;
    /**
     * An unset value reads as 1000 in mana(), so a player starts with a full bar.
     */
    private static final AttachmentType<Integer> MANA = AttachmentRegistry.create(SyrevelRelics.id("broom_mana"), b -> b.persistent(Codec.INT).copyOnDeath());
    private static final AttachmentType<Integer> FOCUS = AttachmentRegistry.create(SyrevelRelics.id("broom_focus"), b -> b.persistent(Codec.INT).copyOnDeath());
    // Focus needed to reach stages 0-4.
    public static final int[] FOCUS_THRESHOLDS = {0, 40, 100, 180, 320};

    /**
     * Counts the thresholds above index 0 that focus reaches, up to 4: focus 150 passes 40 and 100
     * but not 180, giving stage 2, and any negative focus gives 0.
     */
    public static int stages(int focus) {
        int n = 0;
        while (n < 4 && focus >= FOCUS_THRESHOLDS[n + 1]) n++;
        return n;
    }

    public static int stages(Player player) {
        return stages(focus(player));
    }

    public static int focus(Player player) {
        // Capped at 320, the last threshold, so a full bar is exactly stage 4.
        return Math.clamp(player.getAttachedOrElse(FOCUS, 0), 0, 320);
    }

    public static void addFocus(ServerPlayer player, int amount) {
        // Gains need magic mode, but drains (zero or negative amounts) go through in either mode.
        if (amount > 0 && !magic(player)) return;
        int before = focus(player);
        int after = Math.clamp(before + amount, 0, 320);
        player.setAttached(FOCUS, after);
        // Stage-up cue: an anvil hit over a bell chime, pitch rising per stage.
        if (stages(after) > stages(before)) {
            // Plays only when the stage rises, never on a drop; at stage 3 the anvil pitch is 0.85
            // + 0.24 = 1.09 and the bell's is 1.35 + 0.21 = 1.56.
            float pitch = 0.85F + stages(after) * 0.08F;
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.7F, pitch);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 0.45F, 1.35F + stages(after) * 0.07F);
        }
    }

    /** Spends the focus that empowered an attack; returns the stage the attack was charged at. */
    public static int consumeFocus(ServerPlayer player) {
        int stages = stages(player);
        // Removes only the current stage's threshold, so any surplus stays: focus 200 is stage 3,
        // loses 180 and keeps 20 (stage 0); at stage 0 nothing is removed.
        addFocus(player, -FOCUS_THRESHOLDS[stages]);
        return stages;
    }

    /** Trades 15 mana for 10 focus while in magic mode. */
    public static boolean replenish(ServerPlayer player) {
        if (!magic(player) || focus(player) >= 320 || mana(player) < 15) return false;
        // The full 15 mana is charged even when the 320 cap lets fewer than 10 focus through, e.g.
        // from 315 only 5 are added.
        setMana(player, mana(player) - 15);
        addFocus(player, 10);
        return true;
    }
    private static final AttachmentType<Boolean> MODE = AttachmentRegistry.create(SyrevelRelics.id("broom_magic_mode"), b -> b.persistent(Codec.BOOL).copyOnDeath());
    /**
     * Last mana packet sent to each player; weak keys let entries for discarded player objects
     * disappear, and disconnect also removes them.
     */
    private static final WeakHashMap<ServerPlayer, BroomManaPayload> SENT = new WeakHashMap<>();
    /**
     * Tick count of each player's last mode switch, used for the 5-tick debounce in toggle.
     */
    private static final WeakHashMap<ServerPlayer, Integer> LAST_SWITCH = new WeakHashMap<>();

    public static boolean holding(Player player) {
        return player.getVehicle() instanceof RideableBroomEntity || MagicBroomItem.isBroom(player.getMainHandItem()) || MagicBroomItem.isBroom(player.getOffhandItem());
    }

    public static int mana(Player player) { return Math.clamp(player.getAttachedOrElse(MANA, 1000), 0, 1000); }

    /**
     * Client side only: stores the mana value sent by the server and stops a channeled beam
     * once the remaining mana can no longer sustain it.
     */
    public static void applyClientMana(Player player, int value) {
        if (player == null || !player.level().isClientSide()) return;
        player.setAttached(MANA, Math.clamp(value, 0, 1000));
        if (!HakkeroCastRules.canChannel(mana(player)) && HakkeroBeam.active(player)) player.stopUsingItem();
    }

    /** Forgets the last sent packet so the current mana state is sent again even if unchanged. */
    public static void resyncMana(ServerPlayer player) {
        // With the entry gone, sync sees no previous packet and sends both the glow and the mana
        // packet.
        SENT.remove(player);
        sync(player);
    }
    public static boolean magic(Player player) { return player.getAttachedOrElse(MODE, false); }

    /**
     * Does not sync on its own; callers such as payForAttack call sync, and otherwise the tick
     * handler sends the change on the next tick while a broom is held.
     */
    public static void setMana(ServerPlayer player, int value) { player.setAttached(MANA, Math.clamp(value, 0, 1000)); }

    public static void initialize() {
        PayloadTypeRegistry.clientboundPlay().register(BroomManaPayload.ID, BroomManaPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(BroomGlowPayload.ID, BroomGlowPayload.CODEC);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Because && binds tighter than ||, creative players always regenerate 20 per
                // tick, while others get 2 per tick only when not riding a broom, not channeling
                // the beam and at food level 20; from 0, survival refills in 500 ticks and
                // creative in 50.
                if (player.isAlive() && !player.isSpectator() && mana(player) < 1000 && (player.isCreative()
                        || !(player.getVehicle() instanceof RideableBroomEntity) // no regeneration while riding a broom
                        && !HakkeroBeam.active(player)
                        && player.getFoodData().getFoodLevel() == 20)) setMana(player, mana(player) + (player.isCreative() ? 20 : 2));
                // Dropping the entry when nothing relevant is held makes the next sync after
                // picking one up send everything fresh.
                if (holding(player) || HakkeroBeam.holding(player)) sync(player); else SENT.remove(player);
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            SENT.remove(handler.player);
            LAST_SWITCH.remove(handler.player);
        });
    }

    private static void sync(ServerPlayer player) {
        BroomManaPayload packet = new BroomManaPayload(mana(player), magic(player), focus(player));
        // Glow goes to the player and everyone tracking them on a mode or stage change, and once a second as a refresh.
        BroomManaPayload old = SENT.get(player);
        // The stage is compared with the focus of the last stored mana packet, which is replaced
        // whenever mode or focus changes, so each stage change yields one glow update.
        if (old == null || old.magic() != magic(player) || stages(old.focus()) != stages(player) || player.tickCount % 20 == 0) {
            BroomGlowPayload glow = new BroomGlowPayload(player.getId(), stages(player), magic(player));
            ServerPlayNetworking.send(player, glow);
            // The player already received the packet above, so they are skipped here.
            for (ServerPlayer observer : PlayerLookup.tracking(player)) if (observer != player) ServerPlayNetworking.send(observer, glow);
        }
        // If nothing was stored yet, old is null and the packet is always sent.
        if (!packet.equals(old)) {
            ServerPlayNetworking.send(player, packet);
            SENT.put(player, packet);
        }
    }

    public static void toggle(ServerPlayer player) {
        // The default of -100 lets the first toggle pass; otherwise a switch at tick 200 blocks
        // another until tick 205.
        if (!holding(player) || player.isSpectator() || player.tickCount - LAST_SWITCH.getOrDefault(player, -100) < 5) return;
        LAST_SWITCH.put(player, player.tickCount);
        boolean enabled = !magic(player);
        player.setAttached(MODE, enabled);
        player.sendOverlayMessage(enabled
            ? Component.translatable("message.syrevel-relics.broom_mode.prefix").append(
                Component.translatable("message.syrevel-relics.broom.magic_word").withStyle(s -> s.withInsertion("syrevel-relics:broom_magic_text")))
            : Component.translatable("message.syrevel-relics.broom_mode.normal"));
        // Syncs at once so the client sees the new mode without waiting for the tick handler.
        sync(player);
    }

    public static boolean payForAttack(ServerPlayer player) { return payForAttack(player, NORMAL_ATTACK_COST); }

    public static boolean payForAttack(ServerPlayer player, int cost) {
        // Refuses without touching mana if magic mode is off or mana is below the cost.
        if (!magic(player)) return false;
        if (mana(player) < cost) return false;
        setMana(player, mana(player) - cost);
        sync(player);
        return true;
    }
}
