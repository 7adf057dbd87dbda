/*
 * Periodically asks the API to spawn guardians at every enabled outpost with a loaded world.
 */
package me.alvotor.outposts.listeners;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.Bukkit;

public class Guardians {

    private OutpostAPI api = AceOutposts.getInstance().getApi();

    public int activateListener() {
        // The period is the guardian config "spawntime" in minutes times 20 ticks times 60
        // seconds, so 5 gives 6000 ticks; it is read once, when the task is scheduled.
        return Bukkit.getScheduler().scheduleSyncRepeatingTask(AceOutposts.getInstance(), () -> {
            for (Outpost o : api.getOutposts()) {
                if (o.getWorld() == null) {
                    continue;
                }

                if (!o.isEnabled()) {
                    continue;
                }

                api.spawnOutpostGuardians(o);
            }
        }, 0L, api.getGuardianConfig().getInt("spawntime") * 20 * 60);
    }
}
