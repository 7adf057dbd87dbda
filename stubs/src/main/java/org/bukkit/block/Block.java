// Stand-in for Bukkit's Block: one block of a world, with its type and, for a sign, its four lines.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {
    private final Location location;
    private Material type;
    private String[] lines = {"", "", "", ""};

    public Block(Location location, Material type) {
        this.location = location;
        this.type = type;
    }

    public Location getLocation() {
        return location;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    /** The sign this block holds (the plug-in asks only sign blocks for their state). */
    public Sign getState() {
        return new Sign(lines.clone());
    }

    public void setLines(String[] lines) {
        this.lines = lines.clone();
    }
}
