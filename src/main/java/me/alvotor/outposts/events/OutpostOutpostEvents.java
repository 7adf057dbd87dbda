/*
 * Runs console commands configured per outpost when an outpost is captured or lost. Both handlers
 * read command lists from the reward config under "<outpost name>.commands.capture" or
 * ".commands.loss", each split into "leader" and "members". Leader commands run once, with the
 * faction admin's name and the faction tag filled in. Member commands run once per faction member,
 * with that member's name filled in. The capture handler reads the faction from the outpost's
 * current controller, which Captures sets before firing the event; the loss handler uses the
 * faction carried by the event, because Captures has already cleared the controller.
 */
package me.alvotor.outposts.events;

import com.massivecraft.factions.FPlayer;

import java.util.List;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.events.OutpostCaptureEvent;
import me.alvotor.outposts.api.events.OutpostLossEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class OutpostOutpostEvents implements Listener {

    private OutpostAPI api = AceOutposts.getInstance().getApi();

    @EventHandler
    public void onOutpostCap(OutpostCaptureEvent e) {
        // The key is built from the outpost name, so an outpost named "north" reads
        // "north.commands.capture.leader".
        List<String> cmds = api.getRewardConfig().getStringList(e.getOutpost().getName() + ".commands.capture.leader");
        if (cmds != null) {
            for (String cmd : cmds) {
                // Blank entries are skipped, so empty lines in the config dispatch nothing.
                if (!cmd.equals("")) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                            cmd.replace("%fleader%",
                                    e.getOutpost().getControlling().getFPlayerAdmin().getName())
                                    .replace("%faction%", e.getOutpost().getControlling().getTag()));
                }
            }
        }
        List<String> cmds2 = api.getRewardConfig().getStringList(e.getOutpost().getName() + ".commands.capture.members");
        if (cmds2 != null) {
            for (String cmd : cmds2) {
                if (!cmd.equals("")) {
                    // Each non-empty command runs once per member, so 2 commands for a 5-member
                    // faction dispatch 10 console commands; only %player% is replaced here, not
                    // %faction% or %fleader%.
                    for (FPlayer fp : e.getOutpost().getControlling().getFPlayers()) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                cmd.replace("%player%", fp.getName()));
                    }
                }
            }
        }
    }

    @EventHandler
    public void onOutpostUnCap(OutpostLossEvent e) {
        // The former controller comes from the event because the outpost has no controller by the
        // time this event is raised.
        List<String> cmds = api.getRewardConfig().getStringList(e.getOutpost().getName() + ".commands.loss.leader");
        if (cmds != null) {
            for (String cmd : cmds) {
                if (!cmd.equals("")) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                            cmd.replace("%fleader%",
                                    e.getWasControlling().getFPlayerAdmin().getName()).replace("%faction%", e.getWasControlling().getTag()));
                }
            }
        }

        List<String> cmds2 = api.getRewardConfig().getStringList(e.getOutpost().getName() + ".commands.loss.members");
        if (cmds2 != null) {
            for (String cmd : cmds2) {
                if (!cmd.equals("")) {
                    for (FPlayer fp : e.getWasControlling().getFPlayers()) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                cmd.replace("%player%", fp.getName()));
                    }
                }
            }
        }
    }
}
