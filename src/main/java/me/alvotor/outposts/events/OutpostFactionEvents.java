/*
 * Vetoes the disband of any faction that controls an outpost, telling the disbanding player why,
 * and otherwise removes that faction's "g" and "t" stats entries, keyed by faction id, from the
 * plugin's data file.
 */
package me.alvotor.outposts.events;

import com.massivecraft.factions.event.FactionDisbandEvent;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class OutpostFactionEvents implements Listener {

    /**
     * Read once when the listener is built, so the plugin's API must exist by then.
     */
    private OutpostAPI api = AceOutposts.getInstance().getApi();

    @EventHandler
    public void onDisband (FactionDisbandEvent e) {
        if (api.isFactionControllingAnOutpost(e.getFaction())) {
            e.setCancelled(true);
            e.getFPlayer().getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("nodisband").replace("%prefix%", api.getMessageConfig().getString("prefix"))));
            return;
        }

        if (api.getDataFile().get("stats." + e.getFaction().getId() + ".g") != null) {
            // Setting a path to null deletes it from the data file.
            api.getDataFile().set("stats." + e.getFaction().getId() + ".g", null);
        }
        if (api.getDataFile().get("stats." + e.getFaction().getId() + ".t") != null) {
            api.getDataFile().set("stats." + e.getFaction().getId() + ".t", null);
        }
    }

}
