/*
 * Drives outpost capture once a second. A repeating main-thread task walks the outposts and counts
 * the eligible, living faction members standing inside each outpost's capture box. It then moves
 * the outpost's status and capture percent according to how many factions were found. Counts live
 * in the shared map in, with inl recording the order in which factions were first counted; both
 * are filled during one outpost's scan, read by the status logic, and emptied before the next
 * outpost. Players who have no faction, are protected by PvPManager, or are barred by the capture
 * limit are left out and occasionally told why.
 */
package me.alvotor.outposts.listeners;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import java.util.ArrayList;
import java.util.HashMap;

import me.NoChance.PvPManager.PvPlayer;
import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.objects.Outpost;
import me.alvotor.outposts.api.objects.Status;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Outposts {

    /**
     * Taken from the plugin singleton when the object is built, so the plugin and its API must
     * already exist by then.
     */
    private OutpostAPI api = AceOutposts.getInstance().getApi();
    /**
     * Maps each faction to its number of counted players inside the current outpost's box; a
     * faction is only present with a count of at least 1.
     */
    private HashMap<Faction, Integer> in = new HashMap<>();
    /**
     * Holds the factions in the order they were first counted. Index 0 is the faction chosen
     * whenever the logic needs one present faction, such as a new attacker.
     */
    private ArrayList<Faction> inl = new ArrayList<>();

    /**
     * Returns the id Bukkit gives the scheduled task, which a caller can use to cancel it.
     */
    public int activateListener() {
        // Runs on the main server thread with no initial delay and a period of 20 ticks, so all
        // counting and status changes happen once a second.
        return Bukkit.getScheduler().scheduleSyncRepeatingTask(AceOutposts.getInstance(), () -> {
            for (Outpost o : api.getOutposts()) {
                // Outposts without a world are skipped entirely, including the reset at the end.
                if (o.getWorld() != null) {

                    /*
                     * Checking who's in the area of that outpost.
                     */

                    if (o.isEnabled()) {
                        // The two corners may be in any order; the test below accepts either.
                        Location l1 = o.getCapBlockOne();
                        Location l2 = o.getCapBlockTwo();
                        for (Player p : o.getPlayers()) {

                            // Each axis passes if the player's block coordinate lies between the
                            // corners, inclusive, checked both ways round. Example: with corners
                            // at x 10 and x -5 and the player at x 0, the first pair matches (10
                            // >= 0 and -5 <= 0).
                            if (((l1.getBlockX() >= p.getLocation().getBlockX() && l2.getBlockX() <= p.getLocation().getBlockX())
                                    || (l1.getBlockX() <= p.getLocation().getBlockX() && l2.getBlockX() >= p.getLocation().getBlockX()))
                                    && ((l1.getBlockY() >= p.getLocation().getBlockY() && l2.getBlockY() <= p.getLocation().getBlockY())
                                    || (l1.getBlockY() <= p.getLocation().getBlockY() && l2.getBlockY() >= p.getLocation().getBlockY()))
                                    && ((l1.getBlockZ() >= p.getLocation().getBlockZ() && l2.getBlockZ() <= p.getLocation().getBlockZ())
                                    || (l1.getBlockZ() <= p.getLocation().getBlockZ() && l2.getBlockZ() >= p.getLocation().getBlockZ()))) {

                                FPlayer fp = FPlayers.getInstance().getByPlayer(p);

                                if (fp.hasFaction()) {
                                    Faction f = fp.getFaction();

                                    // Despite the name, true means the player may count toward
                                    // capture; only the PvPManager check below clears it.
                                    boolean newb = true;

                                    // The hook applies only when PvPManager is installed and
                                    // enabled and hooks.pvpmanager is true. The null test comes
                                    // first, so isEnabled is never called on a missing plugin.
                                    if (AceOutposts.getInstance().getServer().getPluginManager().getPlugin("PvPManager") != null && AceOutposts.getInstance().getServer().getPluginManager().getPlugin("PvPManager").isEnabled() && api.getConfig().getBoolean("hooks.pvpmanager")) {
                                        PvPlayer pv = PvPlayer.get(p);

                                        // Players with grant protection or newbie status are left
                                        // out of the count.
                                        if (pv.hasGrantProtection() || pv.isNewbie()) {
                                            newb = false;
                                        }

                                    }

                                    if (newb) {

                                        // With caplimit on, a faction that already controls an
                                        // outpost only counts at an outpost it controls itself, so
                                        // it can hold that outpost but not capture another.
                                        if (api.isFactionControllingAnOutpost(f) && api.getConfig().getBoolean("caplimit")) {

                                            if (o.getControlling() != null) {
                                                if (o.getControlling().equals(f)) {
                                                    if (!p.isDead()) {
                                                        // The first counted member adds the faction to both
                                                        // in and inl, which keeps inl free of duplicates and
                                                        // in step with the keys of in.
                                                        if (in.containsKey(f)) {
                                                            in.put(f, in.get(f) + 1);
                                                        } else {
                                                            in.put(f, 1);
                                                            inl.add(f);
                                                        }
                                                    }

                                                } else {
                                                    // Refusal messages go out only when getRandomInt(1,
                                                    // 20) returns 10, so a player standing in the box is
                                                    // not messaged every second.
                                                    if (api.getRandomInt(1, 20) == 10) {
                                                        p.sendMessage(api.colorString(api.getMessageConfig().getString("alreadycontrolling").replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                                                    }
                                                }

                                            } else {
                                                if (api.getRandomInt(1, 20) == 10) {
                                                    p.sendMessage(api.colorString(api.getMessageConfig().getString("alreadycontrolling").replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                                                }
                                            }

                                        } else {
                                            // Without the caplimit restriction every living member
                                            // counts; dead players are never counted in either
                                            // branch.
                                            if (!p.isDead()) {
                                                if (in.containsKey(f)) {
                                                    in.put(f, in.get(f) + 1);
                                                } else {
                                                    in.put(f, 1);
                                                    inl.add(f);
                                                }
                                            }

                                        }

                                    } else {
                                        // Protected players get the invincible message on the same
                                        // random throttle.
                                        if (api.getRandomInt(1, 20) == 10) {
                                            p.sendMessage(api.colorString(api.getMessageConfig().getString("invincible").replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                                        }
                                    }

                                } else {
                                    // Players without a faction are told so on the same random
                                    // throttle.
                                    if (api.getRandomInt(1, 20) == 10) {
                                        p.sendMessage(api.colorString(api.getMessageConfig().getString("nofac").replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                                    }
                                }

                            }

                        }

                    }

                    /*
                     * Managing the outposts based on activity for each outpost.
                     */

                    if (in.size() == 0) {
                        // With nobody counted, a non-idle outpost relaxes and its capture percent
                        // and attacker are left untouched. Attacked, contested and securing fall
                        // back to controlled; blocked, capturing and challenged fall back to idle;
                        // controlled and fortified stay as they are. This branch also runs for
                        // disabled outposts, because their map is always empty here.
                        if (!o.isIdle()) {
                             if (o.isAttacked()) {
                                o.setStatus(Status.CONTROLLED);
                            } else if (o.isBlocked()) {
                                o.setStatus(Status.IDLE);
                            } else if (o.isCapturing()) {
                                o.setStatus(Status.IDLE);
                            } else if (o.isChallenged()) {
                                o.setStatus(Status.IDLE);
                            } else if (o.isContested()) {
                                o.setStatus(Status.CONTROLLED);
                            } else if (o.isControlled()) {
                            } else if (o.isFortified()) {
                            } else if (o.isSecuring()) {
                                o.setStatus(Status.CONTROLLED);
                            }
                        }
                    } else if (in.size() == 1) {
                        // Exactly one faction is present. Its player count, in.get(f), is the
                        // amount added to or removed from the capture percent this second.
                        Faction f = inl.get(0);
                        // Idle works like blocked. The recorded attacker resumes capturing.
                        // Another faction may start only once the percent is at or below 0; until
                        // then it drains the earlier progress while the outpost is challenged.
                        if (o.isIdle()) {
                            if (o.isAttacking(f)) {
                                api.addCapturePercent(o, in.get(f));
                                o.setStatus(Status.CAPTURING);
                            } else {
                                // Example: faction A left the outpost at 30 percent. Faction B
                                // then stands alone with 3 players, so removeCapturePercent is
                                // called with 3 each second until getCapPercent() is at or below
                                // 0. After that, B's 3 is added and B becomes the attacker.
                                if (o.getCapPercent() <= 0) {
                                    api.addCapturePercent(o, in.get(f));
                                    o.setStatus(Status.CAPTURING);
                                    o.setAttacking(f);
                                } else {
                                    o.setStatus(Status.CHALLENGED);
                                    api.removeCapturePercent(o, in.get(f));
                                }
                            }
                        } else if (o.isAttacked()) {
                            // When attacked, the controller standing alone restores its hold by
                            // its count, switches to securing and clears the attacker. Any other
                            // lone faction keeps draining the percent and becomes the recorded
                            // attacker, replacing an earlier one.
                            if (o.isControlling(f)) {
                                api.addCapturePercent(o, in.get(f));
                                o.setStatus(Status.SECURING);
                                o.setAttacking(null);
                            } else {
                                api.removeCapturePercent(o, in.get(f));
                                o.setAttacking(f);
                            }
                        } else if (o.isBlocked()) {
                            // The same rules as idle, so a blockade that thins to one faction
                            // carries on as though the outpost were idle.
                            if (o.isAttacking(f)) {
                                api.addCapturePercent(o, in.get(f));
                                o.setStatus(Status.CAPTURING);
                            } else {
                                if (o.getCapPercent() <= 0) {
                                    api.addCapturePercent(o, in.get(f));
                                    o.setStatus(Status.CAPTURING);
                                    o.setAttacking(f);
                                } else {
                                    api.removeCapturePercent(o, in.get(f));
                                    o.setStatus(Status.CHALLENGED);
                                }
                            }
                        } else if (o.isCapturing()) {
                             // Capturing continues only for the recorded attacker. Any other lone
                             // faction pushes the percent down and moves the outpost to
                             // challenged.
                             if (o.isAttacking(f)) {
                                 api.addCapturePercent(o, in.get(f));
                             } else {
                                 api.removeCapturePercent(o, in.get(f));
                                 o.setStatus(Status.CHALLENGED);
                             }
                        } else if (o.isChallenged()) {
                            // When challenged, the recorded attacker takes back over at once.
                            // Another faction must first drain the percent to 0 or below before it
                            // becomes the attacker.
                            if (o.isAttacking(f)) {
                                api.addCapturePercent(o, in.get(f));
                                o.setStatus(Status.CAPTURING);
                            } else {
                                if (o.getCapPercent() <= 0) {
                                    api.addCapturePercent(o, in.get(f));
                                    o.setStatus(Status.CAPTURING);
                                    o.setAttacking(f);
                                } else {
                                    api.removeCapturePercent(o, in.get(f));
                                }
                            }
                        } else if (o.isContested()) {
                             // If only the controller is left in a contested outpost, it becomes
                             // fortified at 100 percent or more without adding anything; below
                             // that, it adds its count and secures. If the controller left
                             // instead, the remaining faction becomes the attacker.
                             if (o.isControlling(f)) {
                                 if (o.getCapPercent() >= 100) {
                                     o.setStatus(Status.FORTIFIED);
                                     o.setAttacking(null);
                                 } else {
                                     api.addCapturePercent(o, in.get(f));
                                     o.setStatus(Status.SECURING);
                                     o.setAttacking(null);
                                 }
                             } else {
                                 api.removeCapturePercent(o, in.get(f));
                                 o.setStatus(Status.ATTACKED);
                                 o.setAttacking(f);
                             }
                        } else if (o.isControlled()) {
                            // A controlled outpost is secured by its own faction and attacked by
                            // any other faction.
                            if (o.isControlling(f)) {
                                api.addCapturePercent(o, in.get(f));
                                o.setStatus(Status.SECURING);
                                o.setAttacking(null);
                            } else {
                                api.removeCapturePercent(o, in.get(f));
                                o.setStatus(Status.ATTACKED);
                                o.setAttacking(f);
                            }
                        } else if (o.isFortified()) {
                            // A fortified outpost ignores its controller, so the percent stays put
                            // until another faction appears alone.
                            if (!o.isControlling(f)) {
                                api.removeCapturePercent(o, in.get(f));
                                o.setStatus(Status.ATTACKED);
                                o.setAttacking(f);
                            }
                        } else if (o.isSecuring()) {
                            // Securing keeps adding for as long as only the controller is present.
                            if (o.isControlling(f)) {
                                api.addCapturePercent(o, in.get(f));
                            } else {
                                api.removeCapturePercent(o, in.get(f));
                                o.setStatus(Status.ATTACKED);
                                o.setAttacking(f);
                            }
                        }

                    } else if (in.size() > 1) {
                        // With two or more factions, an idle outpost becomes blocked, and a
                        // blocked outpost stays blocked with nothing changed.
                        if (o.isIdle()) {
                            o.setStatus(Status.BLOCKED);
                        } else if (o.isAttacked()) {
                            // If the controller is among the factions, an attacked outpost turns
                            // contested. Otherwise the percent falls by the recorded attacker's
                            // count; if that attacker is absent, the first faction counted (inl
                            // index 0) takes the role.
                            if (in.containsKey(o.getControlling())) {
                                o.setStatus(Status.CONTESTED);
                            } else {
                                if (in.containsKey(o.getAttacking())) {
                                    api.removeCapturePercent(o, in.get(o.getAttacking()));
                                } else {
                                    o.setAttacking(inl.get(0));
                                    api.removeCapturePercent(o, in.get(o.getAttacking()));
                                }
                            }
                        } else if (o.isBlocked()) {

                        } else if (o.isCapturing()) {
                            // A capture whose attacker is still present is frozen as blocked.
                            if (in.containsKey(o.getAttacking())) {
                                o.setStatus(Status.BLOCKED);
                            } else {
                                // With the attacker gone, only the first two factions in inl are
                                // summed, so a third faction's players add nothing to the loss.
                                // Example: counts of 2 and 4 remove 6.
                                api.removeCapturePercent(o, in.get(inl.get(0)) + in.get(inl.get(1)));
                                o.setStatus(Status.CHALLENGED);
                            }
                        } else if (o.isChallenged()) {
                            if (in.containsKey(o.getAttacking())) {
                                o.setStatus(Status.BLOCKED);
                            } else {
                                // The same drain as for capturing, but the status stays
                                // challenged.
                                api.removeCapturePercent(o, in.get(inl.get(0)) + in.get(inl.get(1)));
                            }
                        } else if (o.isContested()) {
                            // A contested outpost changes only when the controller leaves. The
                            // recorded attacker, or inl index 0 if none is recorded, sets the
                            // loss, and the outpost returns to attacked.
                            if (!in.containsKey(o.getControlling())) {
                                if (o.getAttacking() == null) {
                                    o.setAttacking(inl.get(0));
                                    api.removeCapturePercent(o, in.get(o.getAttacking()));
                                    o.setStatus(Status.ATTACKED);
                                } else {
                                    api.removeCapturePercent(o, in.get(o.getAttacking()));
                                    o.setStatus(Status.ATTACKED);
                                }
                            }
                        } else if (o.isControlled()) {
                            // The controller's presence turns a controlled outpost contested;
                            // otherwise it is handled like a contested outpost without its
                            // controller.
                            if (in.containsKey(o.getControlling())) {
                                o.setStatus(Status.CONTESTED);
                            } else {
                                if (o.getAttacking() == null) {
                                    o.setAttacking(inl.get(0));
                                    api.removeCapturePercent(o, in.get(o.getAttacking()));
                                    o.setStatus(Status.ATTACKED);
                                } else {
                                    api.removeCapturePercent(o, in.get(o.getAttacking()));
                                    o.setStatus(Status.ATTACKED);
                                }
                            }
                        } else if (o.isFortified()) {
                            // Fortified, like securing below, always takes inl index 0 as the new
                            // attacker, replacing any recorded one, before draining by that
                            // faction's count.
                            if (in.containsKey(o.getControlling())) {
                                o.setStatus(Status.CONTESTED);
                            } else {
                                o.setAttacking(inl.get(0));
                                api.removeCapturePercent(o, in.get(o.getAttacking()));
                                o.setStatus(Status.ATTACKED);
                            }
                        } else if (o.isSecuring()) {
                            if (in.containsKey(o.getControlling())) {
                               o.setStatus(Status.CONTESTED);
                            } else {
                                o.setAttacking(inl.get(0));
                                api.removeCapturePercent(o, in.get(o.getAttacking()));
                                o.setStatus(Status.ATTACKED);
                            }
                        }
                    }

                    // Reset before the next outpost so its counts start empty; replacing inl has
                    // the same effect as clearing it.
                    in.clear();
                    inl = new ArrayList<>();

                }

            }
        }, 0, 20);
    }
}
