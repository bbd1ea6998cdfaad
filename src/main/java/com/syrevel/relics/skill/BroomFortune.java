/*
 * Stores a fortune level from 0 to 10 as an integer in a broom's custom data. Upgrade chances
 * compare a material's weight with a per-level weight, and on each hit a fortuned broom may steal
 * a piece of the target's equipment. `initialize` registers a tick handler that, at intervals
 * shortened by fortune held or carried, removes one random harmful effect from each living,
 * non-spectating player.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.item.MagicBroomItem;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

public final class BroomFortune {
    public static final String KEY = "syrevel_relics_fortune";
    private static final double[] WEIGHTS =
            {1.0, 1.5, 2.0, 3.0, 3.0, 5.0, 7.0, 9.0, 12.0, 15.0};
    private static final Map<ServerPlayer, Integer> CLOCKS = new WeakHashMap<>();

    private BroomFortune() {
    }

    /**
     * Non-brooms and stacks without the key read 0; stored values are clamped to 0..10.
     */
    public static int level(ItemStack stack) {
        return MagicBroomItem.isBroom(stack)
                ? Math.clamp(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getIntOr(KEY, 0), 0, 10) : 0;
    }

    /**
     * Clamps and writes the level into the stack's custom data; the stack is not checked to be a
     * broom.
     */
    public static void setLevel(ItemStack stack, int level) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putInt(KEY, Math.clamp(level, 0, 10)));
    }

    public static double materialWeight(ItemStack stack) {
        return stack.is(Items.GOLD_BLOCK)
                ? 0.2
                : switch (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()) {
            case "syrevel-relics:origin_gold_block" -> 12.0;
            case "syrevel-relics:origin_gold_ingot" -> 5.0;
            default -> 0.0;
        };
    }

    public static boolean material(ItemStack stack) {
        return materialWeight(stack) > 0.0;
    }

    /**
     * Success chance is the material weight over the current level's weight, capped at 1. For
     * example, an ingot (5.0) at level 5 gives 1.0, and at level 9 (15.0) gives 0.333. Level 10 or
     * a negative level gives 0.
     */
    public static double chance(int current, ItemStack material) {
        return current >= 0 && current < 10
                ? Math.min(1.0, materialWeight(material) / WEIGHTS[current]) : 0.0;
    }

    public static String roman(int value) {
        // Out-of-range values are clamped, and 0 maps to the empty string.
        return new String[]{"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"}[Math.clamp(value, 0, 10)];
    }

    public static int held(LivingEntity player) {
        return Math.max(level(player.getMainHandItem()), level(player.getOffhandItem()));
    }

    public static boolean hitWithTheft(ServerPlayer player, LivingEntity target,
                                       ItemStack broom, BooleanSupplier attack) {
        int fortune = level(broom);
        EquipmentSlot slot = null;
        ItemStack stolen = ItemStack.EMPTY;
        if (fortune > 0 && target.isAlive()) {
            // 2% per level up to 5, then 3% per further level, cut to a tenth against players. For
            // example, level 10 gives 0.10 + 0.15 = 0.25, or 0.025 against a player.
            double chance = (Math.min(fortune, 5) * 0.02 + Math.max(0, fortune - 5) * 0.03)
                    * (target instanceof net.minecraft.world.entity.player.Player ? 0.1 : 1.0);
            var options = new java.util.ArrayList<EquipmentSlot>();
            for (EquipmentSlot candidate : new EquipmentSlot[]{
                    EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD,
                    EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                // Only occupied slots among the six are candidates, and one is picked uniformly.
                if (!target.getItemBySlot(candidate).isEmpty()) options.add(candidate);
            }
            if (!options.isEmpty() && player.getRandom().nextDouble() < chance) {
                slot = options.get(player.getRandom().nextInt(options.size()));
                // The slot is emptied before the attack runs, so the target is struck without that
                // item.
                stolen = target.getItemBySlot(slot).copy();
                target.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
        boolean hit = false;
        try {
            hit = attack.getAsBoolean();
            return hit;
        } finally {
            // Runs even if the attack throws. On a hit, the item goes to the attacker's inventory
            // or drops at the attacker. On a miss, it returns to its slot if that slot is still
            // empty, otherwise it drops at the target. Menus are then synced.
            if (!stolen.isEmpty()) {
                if (hit) {
                    if (!player.getInventory().add(stolen)) player.drop(stolen, false);
                } else if (target.getItemBySlot(slot).isEmpty()) {
                    target.setItemSlot(slot, stolen);
                } else {
                    target.spawnAtLocation((ServerLevel) target.level(), stolen);
                }
                if (target instanceof ServerPlayer targetPlayer) targetPlayer.containerMenu.broadcastChanges();
                player.containerMenu.broadcastChanges();
            }
        }
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Dead players and spectators have their clock reset.
                if (!player.isAlive() || player.isSpectator()) {
                    CLOCKS.remove(player);
                    continue;
                }
                int heldFortune = held(player);
                int inventoryFortune = 0;
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    inventoryFortune = Math.max(inventoryFortune,
                            level(player.getInventory().getItem(i)));
                }
                // Interval in seconds is the smaller of 10/held − 0.5 and 30/carried − 1.5. For
                // example, held 5 gives 1.5 s and held 1 gives 9.5 s. With no fortune, both terms
                // are infinite and the clock is dropped.
                double seconds = Math.min(
                        heldFortune > 0 ? 10.0 / heldFortune - 0.5 : Double.POSITIVE_INFINITY,
                        inventoryFortune > 0 ? 30.0 / inventoryFortune - 1.5 : Double.POSITIVE_INFINITY);
                if (!Double.isFinite(seconds)) {
                    CLOCKS.remove(player);
                    continue;
                }
                // Counts ticks toward ceil(seconds × 20), at least 1; 1.5 s gives 30 ticks. On
                // reaching it, the clock resets and one random harmful effect, if any, is removed.
                int clock = CLOCKS.getOrDefault(player, 0) + 1;
                if (clock >= Math.max(1, (int) Math.ceil(seconds * 20.0))) {
                    clock = 0;
                    var harmful = player.getActiveEffects().stream()
                            .filter(effect -> effect.getEffect().value()
                                    .getCategory() == MobEffectCategory.HARMFUL).toList();
                    if (!harmful.isEmpty()) {
                        player.removeEffect(harmful.get(player.getRandom()
                                .nextInt(harmful.size())).getEffect());
                    }
                }
                CLOCKS.put(player, clock);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> CLOCKS.clear());
    }
}
