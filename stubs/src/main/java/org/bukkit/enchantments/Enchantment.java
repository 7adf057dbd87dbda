// Stand-in for Bukkit's Enchantment: the enchantments the plug-in puts on gear and drops.
package org.bukkit.enchantments;

public enum Enchantment {
    PROTECTION_ENVIRONMENTAL, DURABILITY, DAMAGE_ALL, LOOT_BONUS_MOBS, FIRE_ASPECT, ARROW_DAMAGE, ARROW_INFINITE, ARROW_FIRE, DIG_SPEED
}
