/*
 * Listens for combat and death events and recognises special mobs only by custom name, compared
 * with colored names from the guardian config. Hits on players from the boss or its minions are
 * scaled by configured multipliers. A boss death stops the minion task and replaces the drops with
 * chance-rolled configured items. A guardian killed by a player counts toward the killer's faction
 * and drops one random configured item. Other mob kills by members of a faction controlling an
 * outpost get that outpost's xp and loot multipliers.
 */
package me.alvotor.outposts.events;

import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import java.util.ArrayList;
import java.util.List;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class OutpostEntityEvents implements Listener {

    /**
     * Resolved once, when the listener is constructed, so the plugin instance and its API must
     * already exist before this class is created.
     */
    private OutpostAPI api = AceOutposts.getInstance().getApi();

    @EventHandler
    public void onPlayerDamageByBoss (EntityDamageByEntityEvent e) {
        if (e.getEntity() == null) {return;}
        if (e.getDamager() == null) {return;}
        // Only named damagers can be the boss or a minion, so unnamed ones are dropped before any
        // config lookups.
        if (e.getDamager().getCustomName() == null) {return;}
        if (!(e.getEntity() instanceof Player)) {return;}
        // The boss name is checked before the minion name, so if both config names are the same,
        // only the boss multiplier applies. Example: a boss.damage of 1.5 turns a 4.0 hit into
        // 6.0.
        if (e.getDamager().getCustomName().equals(api.colorString(api.getGuardianConfig().getString("boss.name")))) {
            e.setDamage(e.getDamage() * api.getGuardianConfig().getDouble("boss.damage"));
        } else if (e.getDamager().getCustomName().equals(api.colorString(api.getGuardianConfig().getString("boss.minions.name")))) {
            e.setDamage(e.getDamage() * api.getGuardianConfig().getDouble("boss.minions.damage"));
        }
    }

    @EventHandler
    public void onBossDeath (EntityDeathEvent e) {
        if (e.getEntity() == null) {return;}
        if (e.getEntity().getCustomName() == null) {return;}
        if (e.getEntity().getCustomName().equals(api.colorString(api.getGuardianConfig().getString("boss.name")))) {
            // Cancels the scheduled minion task whose id the API holds, so no more minions follow
            // once the boss is dead.
            Bukkit.getScheduler().cancelTask(api.getBossMinionsTaskId());
            // Vanilla drops are removed, so the corpse yields only the configured items below.
            e.getDrops().clear();
            // Entries are read as keys 1 to N, where N is the number of child keys under
            // boss.drops. Keys must therefore be consecutive from 1: with keys 1, 2 and 5, entries
            // 1 to 3 are read and entry 5 never is.
            for (int i = 1; i <= api.getGuardianConfig().getConfigurationSection("boss.drops").getKeys(false).size(); i++) {
                // An entry without an item key is skipped, and its number still counts toward N.
                if (api.getGuardianConfig().getString("boss.drops." + i + ".item") != null) {
                    // Each entry is rolled on its own against a number from getRandomInt(1, 100).
                    // A chance of 0 or less never passes, because the roll is at least 1, and
                    // several entries can drop together.
                    if (api.getRandomInt(1, 100) <= api.getGuardianConfig().getInt("boss.drops." + i + ".chance")) {
                        // The material name is upper-cased to match the Material constant, so
                        // "diamond_sword" becomes DIAMOND_SWORD. Missing amount or data keys read
                        // as 0, and data is cast to short for the item's damage value.
                        ItemStack item = new ItemStack (Material.getMaterial(api.getGuardianConfig().getString("boss.drops." + i + ".item").toUpperCase()), api.getGuardianConfig().getInt("boss.drops." + i + ".amount"), (short) api.getGuardianConfig().getInt("boss.drops." + i + ".data"));
                        ItemMeta itemMeta = item.getItemMeta();
                        List<String> itemLore = api.getGuardianConfig().getStringList("boss.drops." + i + ".lore");
                        itemMeta.setDisplayName(api.colorString(api.getGuardianConfig().getString("boss.drops." + i + ".name")));
                        itemMeta.setLore(api.colorList(itemLore));
                        // Each enchantment key is optional and is added at the configured level
                        // when present. The true flag lets levels go past the vanilla maximum.
                        if (api.getGuardianConfig().get("boss.drops." + i + ".protection") != null) {itemMeta.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, api.getGuardianConfig().getInt("boss.drops." + i + ".protection"), true); }
                        if (api.getGuardianConfig().get("boss.drops." + i + ".unbreaking") != null) {itemMeta.addEnchant(Enchantment.DURABILITY, api.getGuardianConfig().getInt("boss.drops." + i + ".unbreaking"), true); }
                        if (api.getGuardianConfig().get("boss.drops." + i + ".sharpness") != null) {itemMeta.addEnchant(Enchantment.DAMAGE_ALL, api.getGuardianConfig().getInt("boss.drops." + i + ".sharpness"), true); }
                        if (api.getGuardianConfig().get("boss.drops." + i + ".looting") != null) {itemMeta.addEnchant(Enchantment.LOOT_BONUS_MOBS, api.getGuardianConfig().getInt("boss.drops." + i + ".looting"), true); }
                        if (api.getGuardianConfig().get("boss.drops." + i + ".fireaspect") != null) {itemMeta.addEnchant(Enchantment.FIRE_ASPECT, api.getGuardianConfig().getInt("boss.drops." + i + ".fireaspect"), true); }
                        if (api.getGuardianConfig().get("boss.drops." + i + ".power") != null) {itemMeta.addEnchant(Enchantment.ARROW_DAMAGE, api.getGuardianConfig().getInt("boss.drops." + i + ".power"), true); }
                        if (api.getGuardianConfig().get("boss.drops." + i + ".infinity") != null) {itemMeta.addEnchant(Enchantment.ARROW_INFINITE, api.getGuardianConfig().getInt("boss.drops." + i + ".infinity"), true); }
                        if (api.getGuardianConfig().get("boss.drops." + i + ".flame") != null) {itemMeta.addEnchant(Enchantment.ARROW_FIRE, api.getGuardianConfig().getInt("boss.drops." + i + ".flame"), true); }
                        if (api.getGuardianConfig().get("boss.drops." + i + ".efficiency") != null) {itemMeta.addEnchant(Enchantment.DIG_SPEED, api.getGuardianConfig().getInt("boss.drops." + i + ".efficiency"), true); }
                        item.setItemMeta(itemMeta);
                        e.getDrops().add(item);
                    }

                }
            }
            return;
        }
    }

    @EventHandler
    public void onGuardianDeath (EntityDeathEvent e) {
        if (e.getEntity() == null) {return;}
        if (e.getEntity().getCustomName() == null) {return;}
        // A kill with no killer or a non-player killer fails instanceof, so environmental deaths
        // give no stat and keep their vanilla drops.
        if (!(e.getEntity().getKiller() instanceof Player)) {return;}

        // Each outpost's guardian is matched by the colored name stored at "<outpost>.name" in the
        // guardian config.
        for (Outpost o: api.getOutposts()) {
            if (e.getEntity().getCustomName().equals(api.colorString(api.getGuardianConfig().getString(o.getName() + ".name")))) {
                e.getDrops().clear();
                Player p = e.getEntity().getKiller();
                // Adds one to the killer's faction counter by reading the current value and
                // writing back value + 1.
                api.setGuardiansKilledStat(FPlayers.getInstance().getByPlayer(p).getFaction(), api.getGuardiansKilledStat(FPlayers.getInstance().getByPlayer(p).getFaction()) + 1);
                // Unlike the boss, there is no chance roll: every configured entry becomes a
                // candidate, and exactly one of them is dropped.
                ArrayList<ItemStack> possdrops = new ArrayList<>();
                // Uses the same numbering as the boss drops: keys 1 to N under "<outpost>.drops",
                // where N is the number of child keys.
                for (int i = 1; i <= api.getGuardianConfig().getConfigurationSection(o.getName() + ".drops").getKeys(false).size(); i++) {
                    if (api.getGuardianConfig().getString(o.getName() + ".drops." + i + ".item") != null) {
                        ItemStack item = new ItemStack (Material.getMaterial(api.getGuardianConfig().getString(o.getName() + ".drops." + i + ".item").toUpperCase()), api.getGuardianConfig().getInt(o.getName() + ".drops." + i + ".amount"), (short) api.getGuardianConfig().getInt(o.getName() + ".drops." + i + ".data"));
                        ItemMeta itemMeta = item.getItemMeta();
                        List<String> itemLore = api.getGuardianConfig().getStringList(o.getName() + ".drops." + i + ".lore");
                        itemMeta.setDisplayName(api.colorString(api.getGuardianConfig().getString(o.getName() + ".drops." + i + ".name")));
                        itemMeta.setLore(api.colorList(itemLore));
                        if (api.getGuardianConfig().get(o.getName() + ".drops." + i + ".protection") != null) {itemMeta.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, api.getGuardianConfig().getInt(o.getName() + ".drops." + i + ".protection"), true); }
                        if (api.getGuardianConfig().get(o.getName() + ".drops." + i + ".unbreaking") != null) {itemMeta.addEnchant(Enchantment.DURABILITY, api.getGuardianConfig().getInt(o.getName() + ".drops." + i + ".unbreaking"), true); }
                        if (api.getGuardianConfig().get(o.getName() + ".drops." + i + ".sharpness") != null) {itemMeta.addEnchant(Enchantment.DAMAGE_ALL, api.getGuardianConfig().getInt(o.getName() + ".drops." + i + ".sharpness"), true); }
                        if (api.getGuardianConfig().get(o.getName() + ".drops." + i + ".looting") != null) {itemMeta.addEnchant(Enchantment.LOOT_BONUS_MOBS, api.getGuardianConfig().getInt(o.getName() + ".drops." + i + ".looting"), true); }
                        if (api.getGuardianConfig().get(o.getName() + ".drops." + i + ".fireaspect") != null) {itemMeta.addEnchant(Enchantment.FIRE_ASPECT, api.getGuardianConfig().getInt(o.getName() + ".drops." + i + ".fireaspect"), true); }
                        if (api.getGuardianConfig().get(o.getName() + ".drops." + i + ".power") != null) {itemMeta.addEnchant(Enchantment.ARROW_DAMAGE, api.getGuardianConfig().getInt(o.getName() + ".drops." + i + ".power"), true); }
                        if (api.getGuardianConfig().get(o.getName() + ".drops." + i + ".infinity") != null) {itemMeta.addEnchant(Enchantment.ARROW_INFINITE, api.getGuardianConfig().getInt(o.getName() + ".drops." + i + ".infinity"), true); }
                        if (api.getGuardianConfig().get(o.getName() + ".drops." + i + ".flame") != null) {itemMeta.addEnchant(Enchantment.ARROW_FIRE, api.getGuardianConfig().getInt(o.getName() + ".drops." + i + ".flame"), true); }
                        if (api.getGuardianConfig().get(o.getName() + ".drops." + i + ".efficiency") != null) {itemMeta.addEnchant(Enchantment.DIG_SPEED, api.getGuardianConfig().getInt(o.getName() + ".drops." + i + ".efficiency"), true); }
                        item.setItemMeta(itemMeta);
                        possdrops.add(item);
                    }
                }
                // Picks an index uniformly from 0 to size - 1. With three candidates,
                // getRandomInt(0, 2) selects which one drops. If every entry lacks an item key,
                // nothing drops at all.
                if (!possdrops.isEmpty()) {e.getDrops().add(possdrops.get(api.getRandomInt(0, possdrops.size() - 1))); }
            }
        }
    }


    @EventHandler
    public void onDeathOfMob(EntityDeathEvent event) {
        // Runs for every mob death, including bosses and guardians killed by players, so their
        // configured drops can be scaled here too.
        if (event.getEntity().getKiller() instanceof Player) {
            // Player deaths are excluded, so no xp or loot boost applies to PvP kills.
            if (!(event.getEntity() instanceof Player)) {
                Player p = event.getEntity().getKiller();
                // Killers without a faction get no boost, because control is checked per faction.
                if (!FPlayers.getInstance().getByPlayer(p).hasFaction()) {
                    return;
                }

                Faction f = FPlayers.getInstance().getByPlayer(p).getFaction();
                for (Outpost o : api.getOutposts()) {
                    // The first outpost in getOutposts() that the faction controls applies its
                    // boosts, and the return below ends the loop. A faction holding several
                    // outposts gets only one set of multipliers.
                    if (o.isControlling(f)) {
                        // A missing xpboost key reads as 0.0 and is treated as "no boost".
                        if (api.getRewardConfig().getDouble(o.getName() + ".xpboost") != 0) {
                            // The product is truncated by the int cast: 10 xp × 1.5 gives 15, but
                            // 3 × 1.5 = 4.5 gives 4.
                            double xp = event.getDroppedExp() * api.getRewardConfig().getDouble(o.getName() + ".xpboost");
                            event.setDroppedExp((int) xp);
                            // Only occasionally remind the player of the boost
                            int num = api.getRandomInt(1, 30);
                            // A single roll from 1 to 30 must equal 5, so roughly one kill in
                            // thirty shows the reminder.
                            if (num == 5) {
                                // Fills %prefix% from the message config, %boost% with the raw
                                // double such as "1.5", and %outpost% with the outpost name
                                // capitalised.
                                p.sendMessage(api.colorString(api.getMessageConfig().getString("xpboost").replace("%prefix%", api.getMessageConfig().getString("prefix")).replace("%boost%", api.getRewardConfig().getDouble(o.getName() + ".xpboost") + "").replace("%outpost%", api.capFirstLetter(o.getName()))));
                            }
                        }
                        if (api.getRewardConfig().getDouble(o.getName() + ".lootboost") != 0) {
                            List<ItemStack> loot = event.getDrops();
                            for (ItemStack item : loot) {
                                // Each stack is multiplied and truncated: 3 × 1.5 gives 4. A
                                // multiplier below 1 can bring small stacks to 0, for example 1 ×
                                // 0.5 = 0.
                                item.setAmount((int) (item.getAmount() * api.getRewardConfig().getDouble(o.getName() + ".lootboost")));
                            }
                            int num = api.getRandomInt(1, 30);
                            if (num == 5) {
                                p.sendMessage(api.colorString(api.getMessageConfig().getString("lootboost").replace("%prefix%", api.getMessageConfig().getString("prefix")).replace("%boost%", api.getRewardConfig().getDouble(o.getName() + ".lootboost") + "").replace("%outpost%", api.capFirstLetter(o.getName()))));
                            }

                        }
                        // Stops after the first controlled outpost, whether or not either boost
                        // was configured for it.
                        return;
                    }
                }
            }
        }
    }


}
