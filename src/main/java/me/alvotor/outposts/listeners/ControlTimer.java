/*
 * Counts how long each enabled outpost has been held by adding one per 20-tick run while a faction
 * controls it. Captures adds this count to the faction's total on loss and resets it. Unlike the
 * other tasks, this one does not skip outposts without a loaded world.
 */
package me.alvotor.outposts.listeners;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.Bukkit;

public class ControlTimer {

    private OutpostAPI api = AceOutposts.getInstance().getApi();


    public int activateListener() {
        return Bukkit.getScheduler().scheduleSyncRepeatingTask(AceOutposts.getInstance(), () -> {
            for (Outpost o : api.getOutposts()) {
                if (!o.isEnabled()) {
                    continue;
                }
                if (o.getControlling() != null) {
                    o.setTimeControlled(o.getTimeControlled() + 1);
                }
            }

        }, 0L, 20L);
    }

}
