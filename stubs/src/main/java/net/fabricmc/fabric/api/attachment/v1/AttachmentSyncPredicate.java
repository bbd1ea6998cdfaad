// Stand-in for Fabric API's AttachmentSyncPredicate: not Fabric, only what syrevel-relics calls.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface AttachmentSyncPredicate {
    boolean test(AttachmentTarget target, ServerPlayer player);

    static AttachmentSyncPredicate all() { return (target, player) -> true; }

    static AttachmentSyncPredicate targetOnly() { return (target, player) -> target == player; }

    static AttachmentSyncPredicate allButTarget() { return (target, player) -> target != player; }
}
