// Stand-in for Minecraft's PlayerTeam: not the game, only what syrevel-relics calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private boolean allowFriendlyFire = true;

    public PlayerTeam(String name) {
        this.name = name;
        this.displayName = Component.literal(name);
    }

    @Override
    public String getName() { return name; }

    public Component getDisplayName() { return displayName; }

    /**
     * Only stores the value; the game's team also reports this change, and friendly-fire changes,
     * to its scoreboard.
     */
    public void setDisplayName(Component displayName) { this.displayName = displayName; }

    @Override
    public Collection<String> getPlayers() { return players; }

    @Override
    public boolean isAllowFriendlyFire() { return allowFriendlyFire; }

    public void setAllowFriendlyFire(boolean allowFriendlyFire) { this.allowFriendlyFire = allowFriendlyFire; }
}
