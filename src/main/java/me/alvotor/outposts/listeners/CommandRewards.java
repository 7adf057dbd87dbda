/*
 * Runs reward commands every 1200 ticks (one minute) for each enabled outpost with a loaded world,
 * passing a shared minute counter to the API.
 */
package me.alvotor.outposts.listeners;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.Bukkit;

public class CommandRewards {

    private OutpostAPI api = AceOutposts.getInstance().getApi();
    private int minute = 0;

    public int activateListener() {
        return Bukkit.getScheduler().scheduleSyncRepeatingTask(AceOutposts.getInstance(), () -> {
            minute++;

            // The counter cycles from 1 to 60: the first run sees 1, and after 60 it wraps back to
            // 1, so it never passes 0.
            if (minute == 61) {
                minute = 1;
            }

            for (Outpost o : api.getOutposts()) {
                if (o.getWorld() == null) {
                    continue;
                }
                if (!o.isEnabled()) {
                    continue;
                }

                api.executeRewardCommands(minute, o);
            }

        }, 0L, 1200L);
    }
}
