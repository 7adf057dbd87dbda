// Stand-in for Bukkit's Item: a stack dropped on the ground.
package org.bukkit.entity;

public class Item extends Entity {
    public Item() {
        super(EntityType.DROPPED_ITEM);
    }
}
