// Stand-in for Bukkit's ItemMeta: an item's display name, lore and enchantments.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;

/**
 * A class here, where Bukkit's ItemMeta is an interface.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // Levels are never checked, as though ignoreLevelRestriction were always true; Bukkit
        // refuses an out-of-range level with false when it is false.
        return !Objects.equals(enchants.put(ench, level), level);
    }

    boolean isEmpty() {
        return displayName == null && !hasLore() && enchants.isEmpty();
    }

    @Override
    @SuppressWarnings("unchecked")
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.setLore(lore);
            copy.enchants = (LinkedHashMap<Enchantment, Integer>) enchants.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemMeta)) {
            return false;
        }
        ItemMeta m = (ItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(getLore(), m.getLore()) && enchants.equals(m.enchants);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants);
    }

    @Override
    public String toString() {
        return (displayName == null ? "" : " \"" + displayName + "\"") + (hasLore() ? " " + lore : "") + (enchants.isEmpty() ? "" : " " + enchants);
    }

    /** Whether the meta holds anything at all; an item with empty meta has none. */
    public static boolean isEmpty(ItemMeta meta) {
        return meta == null || meta.isEmpty();
    }
}
