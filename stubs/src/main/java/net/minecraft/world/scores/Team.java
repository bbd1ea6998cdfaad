// Stand-in for Minecraft's Team: not the game, only what syrevel-relics calls.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    public boolean isAlliedTo(Team other) {
        return other != null && this == other;
    }

    public abstract String getName();

    public abstract boolean isAllowFriendlyFire();

    public abstract Collection<String> getPlayers();
}
