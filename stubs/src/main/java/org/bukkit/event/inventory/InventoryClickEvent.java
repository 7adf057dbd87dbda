// Stand-in for Bukkit's InventoryClickEvent: a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {
    private final Player whoClicked;
    private final Inventory clicked;
    private final int slot;

    public InventoryClickEvent(Player whoClicked, Inventory clicked, int slot) {
        this.whoClicked = whoClicked;
        this.clicked = clicked;
        this.slot = slot;
    }

    /**
     * Typed Player here; Bukkit's returns HumanEntity.
     */
    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public int getSlot() {
        return slot;
    }
}
