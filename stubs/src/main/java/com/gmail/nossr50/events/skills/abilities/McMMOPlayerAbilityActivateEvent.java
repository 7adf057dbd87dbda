// Stand-in for mcMMO's McMMOPlayerAbilityActivateEvent: a player's ability about to start; a cancelled one does not.
package com.gmail.nossr50.events.skills.abilities;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class McMMOPlayerAbilityActivateEvent extends PlayerEvent {
    public McMMOPlayerAbilityActivateEvent(Player player) {
        super(player);
    }
}
