/*
 * Applies outpost rules to mcMMO. Ability activation is cancelled for a player inside an outpost
 * area in their current world, unless that outpost's limits.mcmmo flag is true. XP gained by a
 * faction member is multiplied by the mcmmoboost reward of the first outpost their faction
 * controls, with an occasional chat reminder.
 */
package me.alvotor.outposts.events;

import com.gmail.nossr50.events.experience.McMMOPlayerXpGainEvent;
import com.gmail.nossr50.events.skills.abilities.McMMOPlayerAbilityActivateEvent;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class OutpostMcmmoEvents implements Listener {

    private OutpostAPI api = AceOutposts.getInstance().getApi();

    @EventHandler
    public void onMcmmoUse(McMMOPlayerAbilityActivateEvent e) {
        Player p = e.getPlayer();
        for (String name : api.getOutpostList()) {
            String worldname = api.getOutpostConfig().getString(name + ".world");
            // Comparing world names first skips the area test for outposts in other worlds.
            if (p.getWorld().getName().equals(worldname)) {
                if (api.isInOutpostArea(api.getOutpostByName(name), p)) {
                    // An outpost that permits mcMMO only moves the search on, so an overlapping
                    // outpost that forbids it can still block the ability.
                    if (api.getOutpostConfig().getBoolean(name + ".limits.mcmmo")) { continue; }
                    e.setCancelled(true);
                    p.sendMessage(api.colorString(api.getMessageConfig().getString("limited").replace("%prefix%", api.getMessageConfig().getString("prefix")).replace("%limit%", "No MCMMO")));
                    return;
                }
            }
        }
    }

    @EventHandler
    public void onMcmmoXPGain(McMMOPlayerXpGainEvent e) {
        Player p = e.getPlayer();
        if (!FPlayers.getInstance().getByPlayer(p).hasFaction()) {return;}
        Faction f = FPlayers.getInstance().getByPlayer(p).getFaction();
        for (Outpost o : api.getOutposts()) {
            if (o.isControlling(f)) {
                if (api.getRewardConfig().getDouble(o.getName() + ".mcmmoboost") != 0) {
                    // The product is truncated when stored: for example, 7 raw XP at a 1.5 boost
                    // gives 10.5 and becomes 10.
                    double xp = e.getRawXpGained() * api.getRewardConfig().getDouble(o.getName() + ".mcmmoboost");
                    e.setRawXpGained((int)xp);
                    // Only occasionally remind the player of the boost
                    int num = api.getRandomInt(1, 30);
                    if (num == 5) {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("mcmmoboost").replace("%prefix%", api.getMessageConfig().getString("prefix")).replace("%boost%", api.getRewardConfig().getDouble(o.getName() + ".mcmmoboost") + "").replace("%outpost%", api.capFirstLetter(o.getName()))));
                    }
                }
                // The search ends at the first controlled outpost even when its boost is 0, so
                // boosts from several outposts never add up.
                return;
            }
        }

    }


}
