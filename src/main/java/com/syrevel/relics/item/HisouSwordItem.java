/*
 * Defines a heavy main-hand sword whose use picks one of three actions from the sneak state and
 * the mode stored on the stack: fire a qi wave at once, start a held slam, or start a held use
 * without a slam. use checks ownership, cooldown, life and Temperament first. Qi is fired through
 * fireQi, while the two held actions open a HisouSwordUse session and start holding. onUseTick
 * drives HisouScarletCast every server tick and starts HisouEarthquake once a slam is ready.
 * releaseUsing closes the session, finishes the scarlet cast and, for slam sessions only, finishes
 * the earthquake. The sword also adds a mode line to its tooltip and styles its name.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.HisouSwordQiEntity;
import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.network.HisouLaunchPayload;
import com.syrevel.relics.skill.HisouEarthquake;
import com.syrevel.relics.skill.HisouModes;
import com.syrevel.relics.skill.HisouScarletCast;
import com.syrevel.relics.skill.HisouSwordUse;
import com.syrevel.relics.skill.HisouTemperament;
import com.syrevel.relics.skill.HisouTemperamentRules;
import com.syrevel.relics.sound.DivinitySounds;

import java.util.HashSet;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class HisouSwordItem extends Item {
    /**
     * getName stores this string as the insertion text of the name's style.
     */
    public static final String NAME_STYLE = "syrevel-relics:hisou_cosmic_text";

    public HisouSwordItem(Properties properties) {
        super(properties);
    }

    /** True for any item of this class. */
    public static boolean isHisouSword(ItemStack stack) {
        return stack.getItem() instanceof HisouSwordItem;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // Integer.MAX_VALUE means the hold never ends on its own. The elapsed ticks passed to the
        // skills are this value minus the remaining ticks.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int remaining) {
        // The session is ended first and may come back null. The scarlet cast finishes for any
        // server player, but the earthquake finishes only when the session was a slam.
        HisouSwordUse.Session session = HisouSwordUse.end(user);
        if (user instanceof ServerPlayer player) {
            HisouScarletCast.finish(player);
        }
        if (session != null && session.slam() && user instanceof ServerPlayer player) {
            HisouEarthquake.finish(player);
        }
        return true;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // While a hold is already running, a repeated use returns CONSUME, so it neither restarts
        // the session nor fires qi.
        if (player.isUsingItem()) {
            return InteractionResult.CONSUME;
        }
        ItemStack stack = player.getItemInHand(hand);
        // PASS rather than FAIL lets a user without cast rights fall through to other handling.
        if (!HisouSwordOwnership.mayCast(player, stack)) {
            return InteractionResult.PASS;
        }
        if (player.getCooldowns().isOnCooldown(stack) || !player.isAlive() || player.isSpectator()) {
            return InteractionResult.FAIL;
        }
        // The action comes from the sneak state combined with the mode stored on the stack.
        HisouModes.Action action = HisouModes.action(player.isShiftKeyDown(), HisouModes.mode(stack));
        if (action == HisouModes.Action.QI) {
            // The Temperament check runs on both sides. On the server, a failed check also calls
            // resync before failing.
            if (!HisouTemperament.canSpend(player, HisouTemperamentRules.QI_COST)) {
                if (player instanceof ServerPlayer server) {
                    HisouTemperament.resync(server);
                }
                return InteractionResult.FAIL;
            }
            // Only the server spawns the wave. If spawning fails the use fails, and by then fireQi
            // has already refunded the cost.
            if (player instanceof ServerPlayer server && !fireQi(server, hand, stack)) {
                return InteractionResult.FAIL;
            }
            // The server applies the cooldown in fireQi; the client applies it here.
            if (level.isClientSide()) {
                applyQiCooldown(player, stack);
            }
            return InteractionResult.SUCCESS;
        }
        boolean slam = action == HisouModes.Action.EARTH;
        // A non-slam hold needs at least 10 Temperament before it starts. A slam instead needs one
        // tick's SLAM_COST_PER_TICK, and the player must be on the ground and not riding anything.
        if (!slam && !HisouTemperament.canSpend(player, 10)) {
            if (player instanceof ServerPlayer server) {
                HisouTemperament.resync(server);
            }
            return InteractionResult.FAIL;
        }
        if (slam) {
            if (!HisouTemperament.canSpend(player, HisouTemperamentRules.SLAM_COST_PER_TICK)) {
                if (player instanceof ServerPlayer server) {
                    HisouTemperament.resync(server);
                }
                return InteractionResult.FAIL;
            }
            if (!player.onGround() || player.isPassenger()) {
                return InteractionResult.FAIL;
            }
        }
        // The session is opened before use starts, so onUseTick and releaseUsing always find it in
        // place.
        HisouSwordUse.begin(player, hand, slam);
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {
        // If ownership is lost in the middle of a hold, the server stops the use on the next tick.
        if (!level.isClientSide() && !HisouSwordOwnership.mayCast(user, stack)) {
            user.stopUsingItem();
            return;
        }
        if (user instanceof ServerPlayer player) {
            HisouScarletCast.tick(player, getUseDuration(stack, user) - remaining);
        }
        // Once a pending slam has been held long enough, the earthquake starts. A refused start
        // ends the hold.
        if (user instanceof ServerPlayer player && HisouSwordUse.pendingSlam(player)
                && HisouSwordUse.ready(getUseDuration(stack, user) - remaining)
                && !HisouEarthquake.start(player, player.getUsedItemHand())) {
            player.stopUsingItem();
        }
    }

    /**
     * Spends Temperament, spawns the shot and sends the launch flash to the caster
     * and every player tracking it. Returns false, refunding the cost, when the
     * shot could not be spawned.
     */
    private boolean fireQi(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // The cost is taken before the spawn is tried, so a failed spawn below has to give it
        // back.
        if (!HisouTemperament.spend(player, HisouTemperamentRules.QI_COST)) {
            HisouTemperament.resync(player);
            return false;
        }
        ServerLevel level = player.level();
        HisouSwordQiEntity wave = new HisouSwordQiEntity(ModEntities.HISOU_SWORD_QI, level);
        wave.configure(player);
        // addFreshEntity can refuse the wave; gain then refunds exactly QI_COST, and no cooldown
        // or flash follows.
        if (!level.addFreshEntity(wave)) {
            HisouTemperament.gain(player, HisouTemperamentRules.QI_COST);
            return false;
        }
        HisouLaunchPayload flash = new HisouLaunchPayload(
                player.getId(), hand == InteractionHand.OFF_HAND, level.getGameTime());
        // The HashSet makes sure the caster gets the flash only once, even if the tracking list
        // already includes them.
        HashSet<ServerPlayer> audience = new HashSet<>(PlayerLookup.tracking(player));
        audience.add(player);
        for (ServerPlayer watcher : audience) {
            ServerPlayNetworking.send(watcher, flash);
        }
        // A null player makes the sweep audible to everyone nearby, the caster included. The pitch
        // varies between 0.85 and 1.0.
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS,
                0.9F, 0.85F + player.getRandom().nextFloat() * 0.15F);
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                DivinitySounds.HISOU_QI_LAUNCH, SoundSource.PLAYERS, 0.32F, 1.0F);
        player.awardStat(Stats.ITEM_USED.get(this));
        applyQiCooldown(player, stack);
        return true;
    }

    /** Puts this sword and the other Hisou sword on a 5-tick cooldown. */
    private static void applyQiCooldown(Player player, ItemStack sword) {
        ItemCooldowns cooldowns = player.getCooldowns();
        // REVISED maps to HISOU_SWORD, and any other sword maps to REVISED, so each of the two
        // swords locks the other.
        Item other = sword.is(ModItems.HISOU_SWORD_REVISED) ? ModItems.HISOU_SWORD : ModItems.HISOU_SWORD_REVISED;
        // The other sword's registry key serves as its cooldown group id.
        Identifier otherGroup = BuiltInRegistries.ITEM.getKey(other);
        cooldowns.addCooldown(sword, 5);
        // Skip the second entry when both swords already share the cooldown group.
        if (!otherGroup.equals(cooldowns.getCooldownGroup(sword))) {
            // Both swords get the same 5-tick lock, so switching swords cannot bypass the
            // cooldown.
            cooldowns.addCooldown(otherGroup, 5);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        // The mode label goes after the default tooltip lines.
        lines.accept(HisouModes.label(HisouModes.mode(stack)));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Clicking a block behaves like clicking the air. With no player, as in a use from a
        // dispenser, the result is PASS.
        return player == null ? InteractionResult.PASS : use(context.getLevel(), player, context.getHand());
    }

    /**
     * Every modifier applies only in the main hand: +19 attack damage, -2.2 attack speed, and +2
     * block and +2 entity reach.
     */
    public static ItemAttributeModifiers attributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                        BASE_ATTACK_DAMAGE_ID, 19.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                        BASE_ATTACK_SPEED_ID, -2.2, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(
                        SyrevelRelics.id("hisou_block_reach"), 2.0, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(
                        SyrevelRelics.id("hisou_entity_reach"), 2.0, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    @Override
    public Component getName(ItemStack stack) {
        // copy() styles a new component and leaves the inherited name untouched. The colour is set
        // to 0xFFAD55, and NAME_STYLE becomes the insertion text.
        return super.getName(stack).copy().withStyle(style ->
                style.withColor(0xFFAD55).withInsertion(NAME_STYLE));
    }
}
