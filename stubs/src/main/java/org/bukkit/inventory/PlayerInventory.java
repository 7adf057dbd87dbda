// Stand-in for Bukkit's PlayerInventory: 36 slots, one of them held in the hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory() {
        super(36, "Inventory");
    }

    public void setHeldItemSlot(int slot) {
        // Any slot is kept without a check; Bukkit throws for a slot outside 0 to 8.
        heldSlot = slot;
    }

    /** The held stack, or air for an empty hand. */
    public ItemStack getItemInHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public void setItemInHand(ItemStack item) {
        setItem(heldSlot, item == null || item.getType() == Material.AIR ? null : item);
    }
}
