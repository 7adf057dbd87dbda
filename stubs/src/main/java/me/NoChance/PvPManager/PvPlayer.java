// Stand-in for PvPManager's PvPlayer: whether a player is still a newbie; the stand-in grants no spawn protection.
package me.NoChance.PvPManager;

import org.bukkit.entity.Player;

public class PvPlayer {
    private final Player player;

    private PvPlayer(Player player) {
        this.player = player;
    }

    public static PvPlayer get(Player player) {
        return new PvPlayer(player);
    }

    public boolean isNewbie() {
        return !PvPManager.VETERANS.contains(player.getUniqueId());
    }

    public boolean hasGrantProtection() {
        return false;
    }
}
