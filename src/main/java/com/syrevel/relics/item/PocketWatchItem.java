package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The eternal pocket watch hangs at its carrier's waist while it is in the
 * inventory but not in hand. The server marks carrying players with an
 * attachment that is synced to all clients.
 */
public final class PocketWatchItem extends Item {
    /**
     * Presence of the attachment means carrying. Syncing to all clients lets every client see the
     * watch on other players.
     */
    private static final AttachmentType<Boolean> CARRIED = AttachmentRegistry.create(
            SyrevelRelics.id("pocket_watch_carried"),
            builder -> builder.syncWith(ByteBufCodecs.BOOL, AttachmentSyncPredicate.all())
    );

    public PocketWatchItem(Properties settings) {
        super(settings);
    }

    public static final String NAME_STYLE = "syrevel-relics:pocket_watch_cosmic";

    @Override
    public Component getName(ItemStack stack) {
        // Styles a copy, so the base name component itself is not changed.
        return super.getName(stack).copy().withStyle(style -> style
                .withColor(0xE9C574)
                .withInsertion(NAME_STYLE));
    }

    public static boolean hangsAtWaist(Avatar avatar) {
        return carries(avatar) && !holdsWatch(avatar);
    }

    /** True if the server marked the avatar as carrying the watch, or it holds one in hand. */
    public static boolean carries(Avatar avatar) {
        // A held watch counts even before the server's mark arrives on a client.
        return Boolean.TRUE.equals(avatar.getAttached(CARRIED)) || holdsWatch(avatar);
    }

    private static boolean holdsWatch(Avatar avatar) {
        return avatar.getMainHandItem().is(ModItems.ETERNAL_POCKET_WATCH)
                || avatar.getOffhandItem().is(ModItems.ETERNAL_POCKET_WATCH);
    }

    public static void initialize() {
        // Runs for every player each server tick. The attachment is set only when absent and
        // removed only when present, so an unchanged state is never rewritten.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Only living, non-spectator players count as carrying the watch.
                boolean carrying = player.isAlive() && !player.isSpectator()
                        && (holdsWatch(player) || player.getInventory().contains(stack -> stack.is(ModItems.ETERNAL_POCKET_WATCH)));
                if (carrying) {
                    if (player.getAttached(CARRIED) == null) {
                        player.setAttached(CARRIED, true);
                    }
                } else if (player.getAttached(CARRIED) != null) {
                    player.removeAttached(CARRIED);
                }
            }
        });
    }
}
