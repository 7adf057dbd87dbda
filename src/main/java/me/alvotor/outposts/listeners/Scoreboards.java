/*
 * Keeps the outpost sidebar in sync once a second. While scoreboards are on in the scoreboard
 * config, a main-thread task shows each enabled outpost's board to the players listed for it and
 * clears that board from online players who are not listed. Boards are matched by their sidebar
 * display name. The update flag forces a redraw for all listed players when an outpost's status or
 * capture percent check fails.
 */
package me.alvotor.outposts.listeners;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;

public class Scoreboards {

    private OutpostAPI api = AceOutposts.getInstance().getApi();

    private int i = 0;
    private boolean update = false;

    public int activateListener() {
        return Bukkit.getScheduler().scheduleSyncRepeatingTask(AceOutposts.getInstance(), () -> {
            for (Outpost o : api.getOutposts()) {
                if (o.getWorld() != null) {
                    i++;
                    if (o.isEnabled() && api.getScoreboardConfig().getBoolean("scoreboards")) {
                        // A false from checkStatus or checkCapPercent records the current status
                        // and percent through the setters and sets update, which then redraws
                        // every listed player's board below.
                        if (!o.checkStatus() || !o.checkCapPercent()) {
                            update = true;
                            o.setCheckedStatus(o.getStatus());
                            o.setCheckedCapPercent(o.getCapPercent());
                        }
                        for (Player p : o.getPlayers()) {
                            // Players with no sidebar, or with a sidebar showing another title,
                            // always get this outpost's board. Players already showing it are
                            // redrawn only when update is set.
                            if (p.getScoreboard() != null && p.getScoreboard().getObjective(DisplaySlot.SIDEBAR) != null && p.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName() != null) {
                                if (!p.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName().equals(api.getOutpostsScoreboard(o).getObjective(DisplaySlot.SIDEBAR).getDisplayName())) {
                                    api.showPlayerScoreboard(o, p, true);
                                } else {
                                    if (update) {
                                        api.showPlayerScoreboard(o, p, true);
                                    }
                                }
                            } else {
                                api.showPlayerScoreboard(o, p, true);
                            }
                        }
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            if (!o.getPlayers().contains(p) && p.getScoreboard() != null && p.getScoreboard().getObjective(DisplaySlot.SIDEBAR) != null && p.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName().equals(api.getOutpostsScoreboard(o).getObjective(DisplaySlot.SIDEBAR).getDisplayName())) {
                                // Players who are not listed but still show this outpost's title
                                // get a new empty scoreboard.
                                p.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
                            }
                        }
                        // Reset here so one outpost's change does not redraw boards for the next
                        // outpost.
                        update = false;
                    }
                    i = 0;
                }
            }
        }, 0, 20);
    }
}
