// Stand-in for Bukkit's PlayerTeleportEvent: a player teleported, by a plug-in or an ender pearl.
// Bukkit gives it a handler list of its own, so move handlers do not see it: here it stands alone too.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {
    public enum TeleportCause { ENDER_PEARL, COMMAND, PLUGIN }

    private final Location to;
    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, Location to, TeleportCause cause) {
        super(player);
        this.to = to;
        this.cause = cause;
    }

    public Location getTo() {
        return to;
    }

    public TeleportCause getCause() {
        return cause;
    }
}
