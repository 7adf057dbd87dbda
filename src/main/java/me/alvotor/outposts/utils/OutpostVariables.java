/*
 * Holds shared mutable state keyed by UUID: three Location maps and a UUID list, all public fields
 * without synchronization.
 */
package me.alvotor.outposts.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Location;

public class OutpostVariables {

    // WAND
    public HashMap<UUID, Location> tploc = new HashMap<UUID, Location>();
    public HashMap<UUID, Location> wand = new HashMap<UUID, Location>();
    public HashMap<UUID, Location> wand2 = new HashMap<UUID, Location>();

    /**
     * Being an ArrayList, this accepts duplicate UUIDs, and contains or remove checks scan the
     * whole list.
     */
    public ArrayList<UUID> msgtoggle = new ArrayList<UUID>();

}
