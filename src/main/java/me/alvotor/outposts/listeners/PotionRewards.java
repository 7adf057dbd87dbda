/*
 * Keeps a potion effect on every online member of the faction controlling each enabled outpost,
 * using the reward config keys <name>.potion and <name>.potionlvl. The task repeats every 160
 * ticks and gives a 200-tick effect, so a fresh effect lands before the last one runs out.
 */
package me.alvotor.outposts.listeners;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionRewards {

    private OutpostAPI api = AceOutposts.getInstance().getApi();

    public int activateListener() {
        return Bukkit.getScheduler().scheduleSyncRepeatingTask(AceOutposts.getInstance(), () -> {
            for (Outpost o : api.getOutposts()) {
                if (o.getWorld() != null) {
                    // A value of none, in any letter case, turns the reward off.
                    if (o.isEnabled() && !api.getRewardConfig().getString(o.getName() + ".potion").equalsIgnoreCase("none")) {
                        if (o.getControlling() != null) {
                            for (Player p : o.getControlling().getOnlinePlayers()) {
                                // The name is uppercased before lookup; a name Bukkit does not
                                // know gives null, and no effect is given.
                                if (PotionEffectType.getByName(api.getRewardConfig().getString(o.getName() + ".potion").toUpperCase()) != null) {
                                    if (p.hasPotionEffect(PotionEffectType.getByName(api.getRewardConfig().getString(o.getName() + ".potion").toUpperCase()))) {
                                        // Removing the effect first lets the new one replace any
                                        // existing effect of that type.
                                        p.removePotionEffect(PotionEffectType.getByName(api.getRewardConfig().getString(o.getName() + ".potion").toUpperCase()));
                                    }
                                    // The config level is one-based: a potionlvl of 2 gives
                                    // amplifier 1.
                                    p.addPotionEffect(new PotionEffect(PotionEffectType.getByName(api.getRewardConfig().getString(o.getName() + ".potion").toUpperCase()), 200, api.getRewardConfig().getInt(o.getName() + ".potionlvl") - 1));
                                }
                            }
                        }
                    }
                }
            }}, 0, 160);
    }
}
