// Stand-in for Minecraft's ServerScoreboard: not the game, only what syrevel-relics calls.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

/** The server's scoreboard: one per server, shared by its levels. Syncing to clients is not modelled. */
public class ServerScoreboard extends Scoreboard {
    private final MinecraftServer server;

    public ServerScoreboard(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
}
