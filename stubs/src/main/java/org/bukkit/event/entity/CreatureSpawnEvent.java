// Stand-in for Bukkit's CreatureSpawnEvent: a mob about to appear, and why.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event {
    /**
     * Bukkit's SpawnReason has many more values, such as SPAWNER.
     */
    public enum SpawnReason { NATURAL, CUSTOM }

    private final Location location;
    private final SpawnReason reason;

    public CreatureSpawnEvent(Location location, SpawnReason reason) {
        this.location = location;
        this.reason = reason;
    }

    public Location getLocation() {
        return location;
    }

    public SpawnReason getSpawnReason() {
        return reason;
    }
}
