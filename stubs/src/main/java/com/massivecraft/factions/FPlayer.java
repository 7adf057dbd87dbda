// Stand-in for FactionsUUID's FPlayer: a player as Factions knows it, online or not, and the faction it is in.
package com.massivecraft.factions;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class FPlayer {
    private final UUID id;
    private final String name;
    private Faction faction;

    FPlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The player's faction, or Wilderness for a player without one. */
    public Faction getFaction() {
        return faction == null ? Factions.getInstance().getWilderness() : faction;
    }

    void setFaction(Faction faction) {
        this.faction = faction;
    }

    public boolean hasFaction() {
        return faction != null;
    }

    public Player getPlayer() {
        Player p = Bukkit.getPlayer(name);
        return p != null && p.getUniqueId().equals(id) ? p : null;
    }

    public boolean isOnline() {
        return getPlayer() != null;
    }
}
