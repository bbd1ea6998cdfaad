package com.syrevel.relics;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;

/** The system lines the server has sent a player since a given packet count: on the overlay (above the hotbar) or in chat. */
public final class Overlay {
    private Overlay() {}

    public static List<String> since(ServerPlayer player, int from) {
        return lines(player, from, true).stream().map(Component::getString).toList();
    }

    /** The chat lines (not overlays). */
    public static List<Component> chat(ServerPlayer player, int from) {
        return lines(player, from, false);
    }

    private static List<Component> lines(ServerPlayer player, int from, boolean overlay) {
        var sent = player.connection.sentPackets();
        return sent.subList(from, sent.size()).stream()
                .filter(p -> p instanceof ClientboundSystemChatPacket chat && chat.overlay() == overlay)
                .map(p -> ((ClientboundSystemChatPacket) p).content()).toList();
    }
}
