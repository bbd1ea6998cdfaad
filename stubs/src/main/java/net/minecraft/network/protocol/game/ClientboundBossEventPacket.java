// Stand-in for Minecraft's ClientboundBossEventPacket: not the game, only what syrevel-relics calls.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;

/**
 * Shows (ADD), hides (REMOVE) or updates (progress, name) a boss bar on the client; name,
 * progress, colour and overlay as the bar had them.
 */
public record ClientboundBossEventPacket(UUID id, Operation operation, Component name, float progress,
        BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) implements Packet<ClientGamePacketListener> {
    public enum Operation { ADD, REMOVE, UPDATE_PROGRESS, UPDATE_NAME }

    private static ClientboundBossEventPacket of(BossEvent event, Operation operation) {
        return new ClientboundBossEventPacket(event.getId(), operation, event.getName(), event.getProgress(), event.getColor(), event.getOverlay());
    }

    public static ClientboundBossEventPacket createAddPacket(BossEvent event) { return of(event, Operation.ADD); }

    public static ClientboundBossEventPacket createRemovePacket(UUID id) {
        return new ClientboundBossEventPacket(id, Operation.REMOVE, null, 0.0F, null, null);
    }

    public static ClientboundBossEventPacket createUpdateProgressPacket(BossEvent event) { return of(event, Operation.UPDATE_PROGRESS); }

    public static ClientboundBossEventPacket createUpdateNamePacket(BossEvent event) { return of(event, Operation.UPDATE_NAME); }
}
