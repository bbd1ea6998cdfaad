package com.syrevel.relics;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;

/** The overlay lines (above the hotbar) the server has sent a player since a given packet count. */
public final class Overlay {
    private Overlay() {}

    public static List<String> since(ServerPlayer player, int from) {
        var sent = player.connection.sentPackets();
        return sent.subList(from, sent.size()).stream()
                .filter(p -> p instanceof ClientboundSystemChatPacket chat && chat.overlay())
                .map(p -> ((ClientboundSystemChatPacket) p).content().getString()).toList();
    }
}
