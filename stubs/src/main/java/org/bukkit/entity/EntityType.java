// Stand-in for Bukkit's EntityType: the living entities the plug-in spawns, with what each drops on death, and dropped items.
package org.bukkit.entity;

import org.bukkit.Material;

public enum EntityType {
    PLAYER(null), ZOMBIE(Material.ROTTEN_FLESH), PIG_ZOMBIE(Material.GOLD_NUGGET), SKELETON(Material.BONE),
    ENDERMAN(Material.ENDER_PEARL), SPIDER(Material.STRING), CAVE_SPIDER(Material.STRING), DROPPED_ITEM(null);

    private final Material drop;

    EntityType(Material drop) {
        this.drop = drop;
    }

    public Material getDrop() {
        return drop;
    }

    public LivingEntity create() {
        switch (this) {
            case ZOMBIE: return new Zombie(this);
            case PIG_ZOMBIE: return new PigZombie();
            case SKELETON: return new Skeleton();
            case ENDERMAN: return new Enderman();
            case SPIDER: return new Spider(this);
            case CAVE_SPIDER: return new CaveSpider();
            default: throw new IllegalArgumentException("Cannot spawn " + this);
        }
    }
}
