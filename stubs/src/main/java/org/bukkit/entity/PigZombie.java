// Stand-in for Bukkit's PigZombie (zombie pigman), a kind of zombie.
package org.bukkit.entity;

public class PigZombie extends Zombie {
    PigZombie() {
        super(EntityType.PIG_ZOMBIE);
    }
}
