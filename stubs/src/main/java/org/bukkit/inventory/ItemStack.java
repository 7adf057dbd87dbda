// Stand-in for Bukkit's ItemStack: a stack of one material with its damage and meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * No equals or hashCode here, so stacks are equal only as one object; Bukkit counts equal amounts
 * plus isSimilar as equal.
 */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public boolean hasItemMeta() {
        return !ItemMeta.isEmpty(meta);
    }

    public ItemMeta getItemMeta() {
        // Never null here, not even for AIR, for which Bukkit gives null.
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta m = getItemMeta();
        m.addEnchant(ench, level, true);
        meta = m;
    }

    /** Same material, damage and meta, whatever the amount. */
    public boolean isSimilar(ItemStack o) {
        return o != null && type == o.type && durability == o.durability
                && (ItemMeta.isEmpty(meta) ? ItemMeta.isEmpty(o.meta) : meta.equals(o.meta));
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount, durability);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() {
        return ChatColor.stripColor(type + " x" + amount + (durability != 0 ? " damage " + durability : "") + (meta == null ? "" : meta.toString()));
    }
}
