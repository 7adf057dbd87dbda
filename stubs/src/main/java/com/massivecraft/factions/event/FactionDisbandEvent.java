// Stand-in for FactionsUUID's FactionDisbandEvent: a leader disbanding a faction; a cancelled disband keeps it.
package com.massivecraft.factions.event;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.Faction;

import org.bukkit.event.Event;

public class FactionDisbandEvent extends Event {
    private final FPlayer fplayer;
    private final Faction faction;

    public FactionDisbandEvent(FPlayer fplayer, Faction faction) {
        this.fplayer = fplayer;
        this.faction = faction;
    }

    public FPlayer getFPlayer() {
        return fplayer;
    }

    public Faction getFaction() {
        return faction;
    }
}
