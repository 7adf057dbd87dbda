// Stand-in for Bukkit's World: a flat world held in memory (stone below y 64, air above) with its changed blocks and mobs.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Server server;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<LivingEntity> entities = new ArrayList<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) {
                players.add(p);
            }
        }
        return players;
    }

    /** The living mobs of this world, players left out. */
    public List<LivingEntity> getLivingEntities() {
        // Hands out the live list, so changes reach this world; Bukkit gives a new list.
        return entities;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(new Location(this, x, y, z), y < 64 ? Material.STONE : Material.AIR));
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        LivingEntity e = type.create();
        e.setLocation(new Location(this, loc.getX(), loc.getY(), loc.getZ()));
        e.setEntityId(server.nextEntityId());
        entities.add(e);
        return e;
    }

    /** Drops the stack on the ground at the place; the console prints it. */
    public Item dropItemNaturally(Location loc, ItemStack item) {
        Item drop = new Item();
        drop.setLocation(loc);
        drop.setEntityId(server.nextEntityId());
        server.print("Dropped " + item + " at " + drop.getLocation());
        return drop;
    }
}
