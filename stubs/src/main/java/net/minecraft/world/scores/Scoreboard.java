// Stand-in for Minecraft's Scoreboard: not the game, only what syrevel-relics calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Teams by name and the team of each scoreboard name (player name or entity UUID string). */
public class Scoreboard {
    /**
     * Teams and members live only in these two maps; adding or removing a team or member here
     * calls none of the change hooks that the game's Scoreboard calls, which a server scoreboard
     * uses to notify clients.
     */
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teamsByName.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teamsByName.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teamsByName.remove(team.getName());
        for (String player : team.getPlayers()) teamsByPlayer.remove(player);
        team.getPlayers().clear();
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != null) removePlayerFromTeam(player);
        teamsByPlayer.put(player, team);
        boolean added = team.getPlayers().add(player);
        return added;
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam team = getPlayersTeam(player);
        if (team == null) return false;
        removePlayerFromTeam(player, team);
        return true;
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }
}
