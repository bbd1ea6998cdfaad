/*
 * Launches an ender-eye entity from the player toward a sky-altar position supplied by
 * SkyAltarLocator, and only does so on the server in the overworld. If the locator already has a
 * cached target for the player's block position, launch fires an eye that is aimed from the start.
 * Otherwise use spawns an unaimed eye tagged as searching and queues a locator request. That
 * request's callback then either points the eye at the found target or discards it. Both paths put
 * the held stack on a 100-tick cooldown and award the item-used stat.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.worldgen.SkyAltarLocator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;

public final class SkyEyeItem extends Item {
    public static final TagKey<Structure> LOCATED = TagKey.create(Registries.STRUCTURE, SyrevelRelics.id("sky_eye_located"));

    public SkyEyeItem(Properties settings) { super(settings); }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // Checked before the side split, so both client and server reject a use while the stack is
        // cooling down.
        if (user.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        // On the client the method falls through to plain SUCCESS without spawning anything; all
        // entity, message and cooldown work happens on the server.
        if (world instanceof ServerLevel server) {
            if (!world.dimension().equals(Level.OVERWORLD)) {
                user.sendOverlayMessage(Component.translatable("message.syrevel-relics.sky_eye.overworld"));
                return InteractionResult.FAIL;
            }
            BlockPos origin = user.blockPosition();
            // A non-null cached target skips the search entirely, and launch's boolean result
            // becomes SUCCESS_SERVER or FAIL.
            BlockPos cached = SkyAltarLocator.cachedTarget(server, origin);
            if (cached != null) return launch(server, user, hand, cached) ? InteractionResult.SUCCESS_SERVER : InteractionResult.FAIL;
            // The eye appears at the player's mid-height with no destination; it only gets one
            // when the callback calls signalTo.
            EyeOfEnder eye = new EyeOfEnder(world, user.getX(), user.getY(0.5), user.getZ());
            eye.setItem(stack);
            // The tag marks the eye as waiting for a result and is removed in the callback,
            // whether or not a target was found.
            eye.addTag("divinity_sky_eye_searching");
            // If the world refuses the entity, nothing is queued and no cooldown or stat is
            // applied.
            if (!server.addFreshEntity(eye)) return InteractionResult.FAIL;
            // The supplier reports the request as still relevant only while the eye and the player
            // are alive, the player is not removed, and the player is still in this same server
            // level.
            boolean queued = SkyAltarLocator.request(server, origin,
                    () -> eye.isAlive() && user.isAlive() && !user.isRemoved() && user.level() == server,
                    target -> {
                        eye.removeTag("divinity_sky_eye_searching");
                        // A null target means the search found nothing: the eye is discarded, and
                        // the message is sent only if the player is still present.
                        if (target == null) {
                            eye.discard();
                            if (!user.isRemoved()) user.sendOverlayMessage(Component.translatable("message.syrevel-relics.sky_eye.not_found"));
                        } else {
                            eye.signalTo(Vec3.atCenterOf(target));
                            playLaunch(server, user, eye);
                        }
                    });
            // A refused request discards the already-spawned eye and skips the cooldown, so the
            // player can try again at once.
            if (!queued) {
                eye.discard();
                user.sendOverlayMessage(Component.translatable("message.syrevel-relics.sky_eye.busy"));
                return InteractionResult.FAIL;
            }
            user.getCooldowns().addCooldown(stack, 100);
            user.sendOverlayMessage(Component.translatable("message.syrevel-relics.sky_eye.searching"));
            user.awardStat(Stats.ITEM_USED.get(this));
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Used by the cached path; the target is set before the entity is added, so the eye starts out
     * already heading to the altar centre. It returns false, with no cooldown or stat, when the
     * spawn is refused, and it takes the stat item from the stack because there is no instance to
     * use.
     */
    public static boolean launch(ServerLevel world, Player user, InteractionHand hand, BlockPos target) {
        ItemStack stack = user.getItemInHand(hand);
        EyeOfEnder eye = new EyeOfEnder(world, user.getX(), user.getY(0.5), user.getZ());
        eye.setItem(stack);
        eye.signalTo(Vec3.atCenterOf(target));
        if (!world.addFreshEntity(eye)) return false;
        user.getCooldowns().addCooldown(stack, 100);
        playLaunch(world, user, eye);
        user.awardStat(Stats.ITEM_USED.get(stack.getItem()));
        return true;
    }

    /**
     * Raises a projectile-shoot game event attributed to the user and plays the launch sound with
     * a null player, so every nearby listener hears it.
     */
    private static void playLaunch(ServerLevel world, Player user, EyeOfEnder eye) {
        world.gameEvent(GameEvent.PROJECTILE_SHOOT, eye.position(), GameEvent.Context.of(user));
        world.playSound(null, eye.getX(), eye.getY(), eye.getZ(), SoundEvents.ENDER_EYE_LAUNCH, SoundSource.NEUTRAL, 1, 1);
    }
}
