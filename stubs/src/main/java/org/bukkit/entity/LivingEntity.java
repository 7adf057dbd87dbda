// Stand-in for Bukkit's LivingEntity: health, equipment and the player who killed it.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;

public class LivingEntity extends Entity {
    private double health = 20;
    private double maxHealth = 20;
    private Player killer;
    private final EntityEquipment equipment = new EntityEquipment();

    public LivingEntity(EntityType type) {
        super(type);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double maxHealth) {
        this.maxHealth = maxHealth;
    }

    public boolean isDead() {
        return health <= 0;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    /** Whether the mob picks up items lying near it; the stand-in worlds drop none on the ground. */
    public void setCanPickupItems(boolean pickup) {
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }
}
