// Stand-in for Bukkit's EntityEquipment: a mob's armour and held weapon.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack[] armor = new ItemStack[4];
    private ItemStack itemInHand;

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    /** Boots, leggings, chestplate, helmet. */
    public void setArmorContents(ItemStack[] items) {
        armor = items.clone();
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack item) {
        itemInHand = item;
    }
}
