// Stand-in for Bukkit's Entity: an id, a place, a type and a custom name.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final EntityType type;
    private int id;
    private Location location;
    private String customName;

    public Entity(EntityType type) {
        this.type = type;
    }

    public EntityType getType() {
        return type;
    }

    public int getEntityId() {
        return id;
    }

    public void setEntityId(int id) {
        this.id = id;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /** Whether game clients draw the name above the entity; the console has no client to draw it. */
    public void setCustomNameVisible(boolean visible) {
    }
}
