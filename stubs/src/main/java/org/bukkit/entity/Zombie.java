// Stand-in for Bukkit's Zombie: a mob that can be a baby.
package org.bukkit.entity;

public class Zombie extends LivingEntity {
    private boolean baby;

    Zombie(EntityType type) {
        super(type);
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }
}
