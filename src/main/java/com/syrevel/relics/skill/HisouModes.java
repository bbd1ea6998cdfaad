/*
 * Stores the sword's spell mode as an int in the item's custom data, cycles it between two values,
 * and maps the sneak state plus mode to an action. Any stored value other than EARTH reads as
 * ALL_HUMAN. `toggle` runs on the server with a short per-player cooldown, writes the next mode
 * onto the held sword and shows its styled name.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.item.HisouSwordItem;
import com.syrevel.relics.item.HisouSwordOwnership;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.item.ModItems;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** 緋想の剣のスペルmodeの保存・切替と、Shift状態からの行動判定。 */
public final class HisouModes {
    public static final int ALL_HUMAN = 0;
    public static final int EARTH = 1;
    /**
     * Insertion strings attached to the mode label, one per mode.
     */
    public static final String SCARLET_STYLE = "syrevel-relics:hisou_spell_scarlet";
    public static final String EARTH_STYLE = "syrevel-relics:hisou_spell_earth";
    private static final String MODE = "hisou_spell_mode";

    public enum Action { QI, FORWARD, EARTH }

    /**
     * Unknown or corrupt values collapse to ALL_HUMAN, for example 5 becomes 0.
     */
    public static int normalize(int value) {
        return value == EARTH ? EARTH : ALL_HUMAN;
    }

    /**
     * Two-state cycle: EARTH goes to ALL_HUMAN, and every other value goes to EARTH.
     */
    public static int next(int value) {
        return normalize(value) == EARTH ? ALL_HUMAN : EARTH;
    }

    public static int mode(ItemStack stack) {
        // A stack without custom data or without the key reads as ALL_HUMAN.
        return normalize(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getIntOr(MODE, ALL_HUMAN));
    }

    /** Shift状態とmodeから行動を決める。 */
    public static Action action(boolean crouching, int mode) {
        // Not sneaking always gives QI whatever the mode; sneaking picks EARTH or FORWARD by mode.
        return !crouching ? Action.QI
                : normalize(mode) == EARTH ? Action.EARTH : Action.FORWARD;
    }

    public static String name(int mode) {
        return normalize(mode) == EARTH ? "地符「不譲土壌の剣」" : "「全人類の緋想天」";
    }

    public static Component label(int mode) {
        boolean earth = normalize(mode) == EARTH;
        // Color and insertion follow the same normalized mode as the name.
        return Component.literal(name(mode)).withStyle(style -> style
                .withColor(earth ? 0xB59B78 : 0xF05B7F)
                .withInsertion(earth ? EARTH_STYLE : SCARLET_STYLE));
    }

    public static boolean holding(Player player) {
        return HisouSwordItem.isHisouSword(player.getMainHandItem())
                || HisouSwordItem.isHisouSword(player.getOffhandItem());
    }

    /** 剣がオフハンドだけの時は、メインハンドの他アイテムのmodeキーを横取りしない。 */
    public static boolean handlesModeKey(Player player) {
        ItemStack main = player.getMainHandItem();
        // && binds tighter than ||: a main-hand sword always qualifies, and an off-hand sword
        // qualifies only when the main hand is not a Hakkero, broom or dark gohei.
        return HisouSwordItem.isHisouSword(main) || HisouSwordItem.isHisouSword(player.getOffhandItem())
                && !HakkeroBeam.isHakkero(main) && !MagicBroomItem.isBroom(main)
                && !main.is(ModItems.DARK_HAKUREI_GOHEI);
    }

    /**
     * Server tickCount of each player's last accepted switch, held weakly so players leaving are
     * not retained.
     */
    private static final Map<ServerPlayer, Integer> LAST_SWITCH = new WeakHashMap<>();

    /** サーバ側でmodeを切り替え、使用者へ表示する。 */
    public static void toggle(ServerPlayer player) {
        // Switching is refused while any item is in use, which also blocks it during a channel.
        if (!player.isAlive() || player.isSpectator() || player.isUsingItem() || !holding(player)) {
            return;
        }
        // 5tick以内の連続切替は無視する。
        if (player.tickCount - LAST_SWITCH.getOrDefault(player, -100) < 5) {
            // Switches less than 5 ticks apart are dropped; the -100 default lets the first switch
            // through.
            return;
        }
        // Recorded before the ownership check, so a refused attempt also starts the cooldown.
        LAST_SWITCH.put(player, player.tickCount);
        // メインハンドの剣を優先する。
        ItemStack stack = HisouSwordItem.isHisouSword(player.getMainHandItem())
                ? player.getMainHandItem() : player.getOffhandItem();
        if (!HisouSwordOwnership.mayCast(player, stack)) {
            return;
        }
        int selected = next(mode(stack));
        // Writes the selected value into the stack's custom data on the sword that was checked for
        // ownership.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag ->
                tag.putInt(MODE, selected));
        player.sendOverlayMessage(label(selected));
        // 変更したstackを同じtickで同期する。
        player.containerMenu.broadcastChanges();
    }

    private HisouModes() {
    }
}
