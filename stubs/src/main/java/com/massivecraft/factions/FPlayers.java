// Stand-in for FactionsUUID's FPlayers: finds the FPlayer of a player.
package com.massivecraft.factions;

import org.bukkit.entity.Player;

public class FPlayers {
    public static FPlayers getInstance() {
        return Factions.getInstance().getFPlayers();
    }

    public FPlayer getByPlayer(Player player) {
        return Factions.getInstance().getFPlayer(player.getUniqueId(), player.getName());
    }
}
