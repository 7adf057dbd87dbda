/*
 * Settles outpost capture states from a repeating task that runs every 20 ticks on the main
 * thread. For each enabled outpost with a loaded world, it reads the capture percentage and acts
 * on the end values. At 100 or more, it clamps the value, marks the outpost fortified and gives
 * control to the attacker if nobody holds it. At 0 or less, it clamps to zero, removes the
 * controller and adds the held time to that faction's stat. Broadcasts, optional teleports and the
 * capture or loss event follow each change, and the outpost's player list is rebuilt last for the
 * other listeners.
 */
package me.alvotor.outposts.listeners;

import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.events.OutpostCaptureEvent;
import me.alvotor.outposts.api.events.OutpostLossEvent;
import me.alvotor.outposts.api.objects.Outpost;
import me.alvotor.outposts.api.objects.Status;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Captures {

    private OutpostAPI api = AceOutposts.getInstance().getApi();

    /**
     * Returns the scheduler task id, which is needed to cancel the task; the first run happens at
     * once because the delay is 0.
     */
    public int activateListener() {
        return Bukkit.getScheduler().scheduleSyncRepeatingTask(AceOutposts.getInstance(), () -> {
            for (Outpost o : api.getOutposts()) {
                if (o.getWorld() == null) {
                    continue;
                }

                if (!o.isEnabled()) {
                    continue;
                }

                // Outpost has been captured
                if (o.getCapPercent() >= 100) {
                    o.setCapPercent(100);
                    o.setStatus(Status.FORTIFIED);

                    // Control changes hands only when there is no controller and an attacker
                    // exists; if the outpost already has a controller, reaching 100 only keeps it
                    // fortified.
                    if (o.getControlling() == null && o.getAttacking() != null) {
                        o.setControlling(o.getAttacking());
                        o.setAttacking(null);

                        Bukkit.broadcastMessage(" ");
                        Bukkit.broadcastMessage(api.colorString(api.getMessageConfig().getString("capoutpost")
                                .replace("%faction%", api.showFactionTag(o.getControlling()))
                                .replace("%color%", api.getOutpostConfig().getString(o.getName() + ".color"))
                                .replace("%outpost%", api.capFirstLetter(o.getName()))));
                        Bukkit.broadcastMessage(" ");

                        // Teleport players in the outpost area
                        if (api.getConfig().getBoolean("teleportoncap")) {
                            for (Player p : o.getWorld().getPlayers()) {
                                if (api.isInOutpostArea(o, p)) {
                                    // Teleport controller to outpost controller location
                                    if (FPlayers.getInstance().getByPlayer(p).getFaction().equals(o.getControlling())) {
                                        p.teleport(o.getControllerLocation());
                                    } else {
                                        p.teleport(o.getLocation());
                                    }
                                }
                            }
                        }
                        // The event fires after the controller is set, so listeners read the new
                        // owner from the outpost.
                        AceOutposts.getInstance().getServer().getPluginManager().callEvent(new OutpostCaptureEvent(o));

                    } else if (o.getAttacking() == null && o.getControlling() == null) {
                        o.setCapPercent(0.0);
                        o.setStatus(Status.IDLE);
                    }
                // Outpost has been uncaptured
                } else if (o.getCapPercent() <= 0) {
                    o.setCapPercent(0.0);

                    if (o.getControlling() != null) {
                        o.setStatus(Status.IDLE);

                        Bukkit.broadcastMessage(" ");
                        Bukkit.broadcastMessage(api.colorString(api.getMessageConfig().getString("uncapoutpost")
                                .replace("%faction%", api.showFactionTag(o.getControlling()))
                                .replace("%color%", api.getOutpostConfig().getString(o.getName() + ".color"))
                                .replace("%outpost%", api.capFirstLetter(o.getName()))
                                .replace("%time%", api.calcTime(o.getTimeControlled()))));
                        Bukkit.broadcastMessage(" ");
                        // The faction is kept in a local variable before clearing, so the stat
                        // update, the teleport filter and the loss event still refer to it.
                        Faction f = o.getControlling();
                        o.setControlling(null);
                        // Held time, counted in 20-tick steps by ControlTimer, is added to the
                        // faction total: a stored 3600 plus 900 gives 4500. The counter for this
                        // hold then restarts at zero.
                        api.setTotalTimeControlledStat(f, api.getTotalTimeControlledStat(f) + o.getTimeControlled());
                        o.setTimeControlled(0);

                        // Teleport former controlling members to the outpost location
                        if (api.getConfig().getBoolean("teleportonuncap")) {
                            for (Player p : o.getWorld().getPlayers()) {
                                // Only members of the former controlling faction who are inside
                                // the area are moved.
                                if (api.isInOutpostArea(o, p) && FPlayers.getInstance().getByPlayer(p).getFaction().equals(f)) {
                                    p.teleport(o.getLocation());
                                }
                            }
                        }
                        AceOutposts.getInstance().getServer().getPluginManager().callEvent(new OutpostLossEvent(o, f));
                    } else if (o.isChallenged()) {
                        o.setAttacking(null);
                        o.setStatus(Status.IDLE);
                    }
                } else {
                    // Between 0 and 100, a fortified outpost drops to controlled as soon as its
                    // percentage leaves 100, for example at 99.5.
                    if (o.isFortified() && o.getCapPercent() != 100.0) {
                        o.setStatus(Status.CONTROLLED);
                    }
                }

                // Update the outpost's player list
                for (Player p : o.getWorld().getPlayers()) {
                    if (api.isInOutpostArea(o, p)) {
                        o.addPlayer(p);
                    } else {
                        o.removePlayer(p);
                    }
                }

            }
        }, 0L, 20L);
    }

}
