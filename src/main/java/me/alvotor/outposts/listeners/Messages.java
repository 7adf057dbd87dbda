/*
 * Periodically sends each player standing in an outpost a message chosen by the outpost's current
 * status. The task iterates enabled outposts with a loaded world and addresses the player list
 * that Captures maintains, so only players counted inside the area receive messages. Players whose
 * UUID is in the shared toggle list get no area messages. Every message fills %cap% with the
 * capture percentage rounded to one decimal, and some also fill in the attacking or controlling
 * faction's tag.
 */
package me.alvotor.outposts.listeners;

import com.massivecraft.factions.FPlayer;

import java.util.ArrayList;
import java.util.UUID;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.objects.Outpost;
import me.alvotor.outposts.api.objects.Status;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Messages {

    private OutpostAPI api = AceOutposts.getInstance().getApi();

    /**
     * The interval is "msginterval" in seconds times 20 ticks, read once at scheduling, so 5
     * becomes 100 ticks; the task id is returned for cancelling.
     */
    public int activateListener() {
        return Bukkit.getScheduler().scheduleSyncRepeatingTask(AceOutposts.getInstance(), () -> {
            // The toggle list is fetched at the start of each run and checked by UUID for every
            // area message.
            ArrayList<UUID> tlist = AceOutposts.getInstance().getVars().msgtoggle;

            for (Outpost o : api.getOutposts()) {
                if (o.getWorld() == null) {
                    continue;
                }

                if (!o.isEnabled()) {
                    continue;
                }

                Status s = o.getStatus();

                // The status chain sends at most one kind of message per outpost per run; a status
                // with no branch here sends nothing.
                if (s.equals(Status.ATTACKED)) {
                    for (Player p : o.getPlayers()) {
                        if (!tlist.contains(p.getUniqueId())) {
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("attacked")
                                    .replace("%attacker%", api.showFactionTag(o.getAttacking()))
                                    .replace("%cap%", "" + api.roundOneDecimal(o.getCapPercent()))));
                        }
                    }

                    // Alerts go to every online member of the controlling faction wherever they
                    // are, ignoring the toggle list, and name the outpost. The controller is
                    // dereferenced here, so this branch requires an attacked outpost to have one.
                    if (api.getConfig().getBoolean("alertmsg")) {
                        for (FPlayer fp : o.getControlling().getFPlayers()) {
                            if (fp.isOnline()) {
                                fp.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("alert")
                                        .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                        .replace("%outpost%", o.getName())
                                        .replace("%attacker%", api.showFactionTag(o.getAttacking()))
                                        .replace("%cap%", "" + api.roundOneDecimal(o.getCapPercent()))));
                            }
                        }
                    }
                } else if (s.equals(Status.BLOCKED)) {
                    // Blocked, challenged, contested, fortified and idle messages fill in only the
                    // percentage.
                    for (Player p : o.getPlayers()) {
                        if (!tlist.contains(p.getUniqueId())) {
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("blocked")
                                    .replace("%cap%", "" + api.roundOneDecimal(o.getCapPercent()))));
                        }
                    }
                } else if (s.equals(Status.CAPTURING)) {
                    // Capturing messages show the attacking faction's tag as %capturing%.
                    for (Player p : o.getPlayers()) {
                        if (!tlist.contains(p.getUniqueId())) {
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("capturing")
                                    .replace("%capturing%", api.showFactionTag(o.getAttacking()))
                                    .replace("%cap%", "" + api.roundOneDecimal(o.getCapPercent()))));
                        }
                    }
                } else if (s.equals(Status.CHALLENGED)) {
                    for (Player p : o.getPlayers()) {
                        if (!tlist.contains(p.getUniqueId())) {
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("challenged")
                                    .replace("%cap%", "" + api.roundOneDecimal(o.getCapPercent()))));
                        }
                    }
                } else if (s.equals(Status.CONTESTED)) {
                    for (Player p : o.getPlayers()) {
                        if (!tlist.contains(p.getUniqueId())) {
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("contested")
                                    .replace("%cap%", "" + api.roundOneDecimal(o.getCapPercent()))));
                        }
                    }
                } else if (s.equals(Status.CONTROLLED)) {
                    // Controlled messages, like securing messages, show the controlling faction's
                    // tag as %faction%.
                    for (Player p : o.getPlayers()) {
                        if (!tlist.contains(p.getUniqueId())) {
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("controlled")
                                    .replace("%faction%", api.showFactionTag(o.getControlling()))
                                    .replace("%cap%", "" + api.roundOneDecimal(o.getCapPercent()))));
                        }
                    }
                } else if (s.equals(Status.FORTIFIED)) {
                    for (Player p : o.getPlayers()) {
                        if (!tlist.contains(p.getUniqueId())) {
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("fortified")
                                    .replace("%cap%", "" + api.roundOneDecimal(o.getCapPercent()))));
                        }
                    }
                } else if (s.equals(Status.IDLE)) {
                    for (Player p : o.getPlayers()) {
                        if (!tlist.contains(p.getUniqueId())) {
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("idle")
                                    .replace("%cap%", "" + api.roundOneDecimal(o.getCapPercent()))));
                        }
                    }
                } else if (s.equals(Status.SECURING)) {
                    for (Player p : o.getPlayers()) {
                        if (!tlist.contains(p.getUniqueId())) {
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("securing")
                                    .replace("%faction%", api.showFactionTag(o.getControlling()))
                                    .replace("%cap%", "" + api.roundOneDecimal(o.getCapPercent()))));
                        }
                    }
                }
            }
        }, 0L, api.getConfig().getInt("msginterval") * 20);
    }

}
