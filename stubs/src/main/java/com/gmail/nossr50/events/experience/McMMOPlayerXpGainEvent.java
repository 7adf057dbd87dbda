// Stand-in for mcMMO's McMMOPlayerXpGainEvent: XP a player is about to gain; the player gets what it holds after.
package com.gmail.nossr50.events.experience;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class McMMOPlayerXpGainEvent extends PlayerEvent {
    private float rawXpGained;

    public McMMOPlayerXpGainEvent(Player player, float rawXpGained) {
        super(player);
        this.rawXpGained = rawXpGained;
    }

    public float getRawXpGained() {
        return rawXpGained;
    }

    public void setRawXpGained(float xp) {
        rawXpGained = xp;
    }
}
