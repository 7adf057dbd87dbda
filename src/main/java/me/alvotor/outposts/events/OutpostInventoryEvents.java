/*
 * Turns clicks in the outpost menu into teleport requests. Any click in an inventory titled with
 * the coloured gui.title is cancelled. If the slot equals an outpost's gui.format slot, the menu
 * closes and an OutpostTeleportToEvent is fired for the first such outpost.
 */
package me.alvotor.outposts.events;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.events.OutpostTeleportToEvent;
import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class OutpostInventoryEvents implements Listener {

    private OutpostAPI api = AceOutposts.getInstance().getApi();

    @EventHandler
    public void onInvClick (InventoryClickEvent e) {
        if (e.getWhoClicked() instanceof Player) {
            // Clicks outside the window have no clicked inventory, so there is no title to
            // compare.
            if (e.getClickedInventory() == null) {
                return;
            }
            Player p = (Player) e.getWhoClicked();
            String title = e.getClickedInventory().getTitle();
            if (title.equals(api.colorString(api.getConfig().getString("gui.title")))) {
                // Cancelling before the slot search keeps items from moving even when the slot
                // matches no outpost.
                e.setCancelled(true);
                for (Outpost o : api.getOutposts()) {
                    // getInt gives 0 for a missing slot entry, so an outpost without one answers
                    // clicks on slot 0.
                    if (e.getSlot() == api.getConfig().getInt("gui.format." + o.getName() + ".slot")) {
                        p.closeInventory();
                        AceOutposts.getInstance().getServer().getPluginManager().callEvent(new OutpostTeleportToEvent(o, p));
                        return;
                    }
                }
            }
        }
    }


}
