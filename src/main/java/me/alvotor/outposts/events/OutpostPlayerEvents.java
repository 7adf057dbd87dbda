/*
 * Connects outposts to what players do on the server. It turns signs with an outpost header into
 * buy or sell shops that only members of the controlling faction can use. It runs delayed
 * teleports that a move can cancel, records wand corner picks, and blocks configured items and
 * weapons inside outpost areas. It also applies rewards for the controlling faction and keeps each
 * outpost's player set in step with joins, quits and teleports. onTelportToOutpost and
 * onMoveWhenFroze share state through vars.tploc. onClickOfSign depends on the exact sign layout
 * that onSignWriteOn writes.
 */
package me.alvotor.outposts.events;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.events.OutpostEnterEvent;
import me.alvotor.outposts.api.events.OutpostExitEvent;
import me.alvotor.outposts.api.events.OutpostTeleportToEvent;
import me.alvotor.outposts.api.objects.Outpost;
import me.alvotor.outposts.utils.OutpostVariables;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;

public class OutpostPlayerEvents implements Listener {

    /**
     * Both fields are read from the plugin singleton when this listener is built, so the plugin
     * instance must already hold its api and vars at that point.
     */
    private OutpostAPI api = AceOutposts.getInstance().getApi();
    private OutpostVariables vars = AceOutposts.getInstance().getVars();

    @EventHandler
    public void onSignWriteOn(SignChangeEvent e) {
        for (Outpost o: api.getOutposts()) {
            if (e.getLine(0).equalsIgnoreCase("[" + o.getName() + " Outpost]")) {
                Player p = e.getPlayer();
                if (!p.hasPermission("outpost.admin")) {
                    p.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission")
                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                    e.setCancelled(true);
                    return;
                }
                // split always returns at least one element, so mat is always replaced, even by an
                // empty string. "amount" stays only when there is no colon, and it then fails the
                // digit check below.
                String[] parts = e.getLine(2).split(":");
                String mat = "material";
                String amo = "amount";
                if (parts.length > 0)
                    mat = parts[0];
                if (parts.length > 1)
                    amo = parts[1];
                // The line is compared without case, but its typed text is what gets wrapped in
                // brackets later. onClickOfSign therefore matches it without case too.
                if (!(e.getLine(1).equalsIgnoreCase("Buy") || e.getLine(1).equalsIgnoreCase("Sell"))) {
                    p.sendMessage(api.colorString(api.getMessageConfig().getString("invalidsign")
                    .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                            .replace("%reason%", "Invalid Buy or Sell Mark")));
                    e.setCancelled(true);
                    return;
                }
                // Color codes are stripped and the name is upper-cased before lookup, so "diamond"
                // finds DIAMOND. The sign still shows mat as typed.
                if (Material.getMaterial(ChatColor.stripColor(mat.toUpperCase())) == null) {
                    p.sendMessage(api.colorString(api.getMessageConfig().getString("invalidsign")
                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                            .replace("%reason%", "Invalid Material Name")));
                    e.setCancelled(true);
                    return;
                }
                // Every digit 0 to 9 is removed and nothing may be left. For example, "16" becomes
                // "" and passes, while "1a" leaves "a" and is rejected.
                if (!(amo.replace("0", "").replace("1", "")
                        .replace("2", "").replace("3", "").replace("4", "").replace("5", "")
                        .replace("6", "").replace("7", "").replace("8", "").replace("9", "").equals(""))) {
                    p.sendMessage(api.colorString(api.getMessageConfig().getString("invalidsign")
                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                            .replace("%reason%", "Amount Is Not A Number")));
                    e.setCancelled(true);
                    return;
                }
                // Only amounts from 1 to 64 inclusive are accepted. For example, 0 and 65 are both
                // rejected.
                if (Integer.parseInt(ChatColor.stripColor(amo)) > 64 || Integer.parseInt(ChatColor.stripColor(amo)) < 1) {
                    p.sendMessage(api.colorString(api.getMessageConfig().getString("invalidsign")
                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                            .replace("%reason%", "Amount Is Too Low or Too High")));
                    e.setCancelled(true);
                    return;
                }
                // Uses the same digit-stripping test as the amount, and also rejects an empty line
                // outright. The price is therefore a whole number written only in digits.
                if (!(e.getLine(3).replace("0", "").replace("1", "")
                        .replace("2", "").replace("3", "").replace("4", "").replace("5", "")
                        .replace("6", "").replace("7", "").replace("8", "").replace("9", "").equals("")) || e.getLine(3).isEmpty()) {
                    p.sendMessage(api.colorString(api.getMessageConfig().getString("invalidsign")
                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                            .replace("%reason%", "Price Is Not A Valid Number")));
                    e.setCancelled(true);
                    return;
                }
                String first = api.getConfig().getString("colors.first");
                String second = api.getConfig().getString("colors.second");
                String third = api.getConfig().getString("colors.third");
                e.setLine(0, api.colorString(first + api.capFirstLetter(o.getName()) + " Outpost"));
                e.setLine(1, api.colorString("&8[" + second + e.getLine(1) + "&8]"));
                e.setLine(2, api.colorString(third + mat + " x" + amo));
                e.setLine(3, api.colorString(third + "$" + e.getLine(3)));
                p.sendMessage(api.colorString(api.getMessageConfig().getString("createsign")
                        .replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                // Returning here keeps one sign from being handled for more than one outpost.
                return;
            }
        }
    }
    /**
     * Handles left and right clicks on wall or standing signs whose first line equals a rendered
     * outpost header. Buy charges the price, then gives the items. Sell checks for the full
     * amount, takes the items, then pays the price. The click event is never cancelled here.
     */
    @EventHandler
    public void onClickOfSign(PlayerInteractEvent e) {
        // Only block clicks count, because clicks in the air have no sign to read.
        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK) || e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            if (e.getClickedBlock() != null) {
                if (e.getClickedBlock().getType().equals(Material.WALL_SIGN)
                        || e.getClickedBlock().getType().equals(Material.SIGN)) {
                    // The cast is safe to make because the type check above limits this to sign
                    // blocks.
                    Sign s = (Sign) e.getClickedBlock().getState();
                    String first = api.getConfig().getString("colors.first");
                    // colors.first is read once per click and reused to rebuild each outpost's
                    // header for comparison.
                    for (Outpost o: api.getOutposts()) {
                        if (s.getLine(0).equals(api.colorString(first + api.capFirstLetter(o.getName()) + " Outpost"))) {
                            // Three checks in a row send the same signcontrol message: the player
                            // has no faction, nobody controls the outpost, or another faction
                            // controls it.
                            FPlayer fp = FPlayers.getInstance().getByPlayer(e.getPlayer());
                            if (!fp.hasFaction()) {
                                e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("signcontrol")
                                        .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                        .replace("%outpost%", o.getName())));
                                return;
                            }
                            // The null test must come before equals, which would otherwise be
                            // called on a missing controller.
                            if (o.getControlling() == null) {
                                e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("signcontrol")
                                        .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                        .replace("%outpost%", o.getName())));
                                return;
                            }
                            if (!o.getControlling().equals(fp.getFaction())) {
                                e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("signcontrol")
                                        .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                        .replace("%outpost%", o.getName())));
                                return;
                            }
                            // Color codes and brackets are removed, so "[Buy]" as written by
                            // onSignWriteOn compares as "buy".
                            if (ChatColor.stripColor(s.getLine(1)).replace("[", "").replace("]", "")
                                    .equalsIgnoreCase("buy")) {
                                if (AceOutposts.getInstance().getEconomy().getBalance(e.getPlayer()) <
                                        Integer.parseInt(ChatColor.stripColor(s.getLine(3)).replace("$", ""))) {
                                    e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("nomoney")
                                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                                    return;
                                }
                                AceOutposts.getInstance().getEconomy().withdrawPlayer(e.getPlayer(),
                                        Integer.parseInt(ChatColor.stripColor(s.getLine(3)).replace("$", "")));
                                String[] parts = s.getLine(2).split(" ");
                                String mat = ChatColor.stripColor(parts[0]).toUpperCase();
                                String amo = ChatColor.stripColor(parts[1]).replace("x", "");
                                // addItem returns the stacks that did not fit. Each one is dropped
                                // at the player's location, so items already paid for are not
                                // lost.
                                for (ItemStack left : e.getPlayer().getInventory().addItem(new ItemStack(Material.getMaterial(mat), Integer.parseInt(amo))).values())
                                    e.getPlayer().getWorld().dropItemNaturally(e.getPlayer().getLocation(), left);
                                // Sends the updated inventory to the client after the change.
                                e.getPlayer().updateInventory();
                                e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("signbuy")
                                .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                    .replace("%item%", mat)
                                    .replace("%amount%", amo))
                                    .replace("%price%", ChatColor.stripColor(s.getLine(3)).replace("$", "")));
                                return;
                            } else if (ChatColor.stripColor(s.getLine(1)).replace("[", "").replace("]", "")
                                    .equalsIgnoreCase("sell")) {
                                String[] parts = s.getLine(2).split(" ");
                                String mat = ChatColor.stripColor(parts[0]).toUpperCase();
                                String amo = ChatColor.stripColor(parts[1]).replace("x", "");
                                // This check comes before removal and payment, so a player without
                                // the full amount loses nothing and is not paid.
                                if (!e.getPlayer().getInventory().containsAtLeast(new ItemStack(Material.getMaterial(mat)),
                                        Integer.parseInt(amo))) {
                                    e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("noamount")
                                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                                    return;
                                }
                                // Items are taken before the deposit, so the price is paid only
                                // after the inventory has changed.
                                e.getPlayer().getInventory().removeItem(new ItemStack(Material.getMaterial(mat),
                                        Integer.parseInt(amo)));
                                e.getPlayer().updateInventory();
                                AceOutposts.getInstance().getEconomy().depositPlayer(e.getPlayer(),
                                        Integer.parseInt(ChatColor.stripColor(s.getLine(3)).replace("$", "")));
                                e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("signsell")
                                        .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                        .replace("%item%", mat)
                                        .replace("%amount%", amo))
                                        .replace("%price%", ChatColor.stripColor(s.getLine(3)).replace("$", "")));
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Skips events that are already cancelled. With a teleport time of zero, the player moves at
     * once. Otherwise the current location is stored and a sync task runs after teleportTime * 20
     * ticks, which is 20 ticks per second, so 5 gives 100 ticks. The task teleports only if the
     * tploc entry still exists and the event is still not cancelled.
     */
    @EventHandler
    public void onTelportToOutpost(OutpostTeleportToEvent e) {
        if (e.isCancelled()) {
            return;
        }
        Player p = e.getPlayer();
        if (e.getTeleportTime() == 0) {
            api.teleportToOutpost(p, e.getOutpost());
            e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("teleportsuc")
            .replace("%prefix%", api.getMessageConfig().getString("prefix"))));
        } else {
            p.sendMessage(api.colorString(api.getMessageConfig().getString("teleport")
                    .replace("%prefix%", api.getMessageConfig().getString("prefix"))));
            // Storing the location marks the teleport as pending. onMoveWhenFroze measures
            // movement from this point.
            vars.tploc.put(p.getUniqueId(), p.getLocation());
            Bukkit.getScheduler().scheduleSyncDelayedTask(AceOutposts.getInstance(), () -> {
                // onMoveWhenFroze removes this entry when the player moves too far, and the task
                // then does nothing.
                if (vars.tploc.containsKey(p.getUniqueId())) {
                    if (!e.isCancelled()) {
                        // Clearing the entry ends the frozen state, so later moves do not send the
                        // failure message.
                        vars.tploc.remove(p.getUniqueId());
                        api.teleportToOutpost(p, e.getOutpost());
                        e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("teleportsuc")
                                .replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                    }
                }
            }, e.getTeleportTime() * 20);
        }
    }
    /**
     * Cancels a pending teleport once the player moves too far from where it started. The test
     * uses squared distance against 2.5, about 1.58 blocks. A move of 1 block on x and 1 on z
     * gives 2.0 and is allowed. A move of 2 blocks on x gives 4.0 and cancels. Removing the entry
     * makes the scheduled task skip the teleport.
     */
    @EventHandler
    public void onMoveWhenFroze(PlayerMoveEvent e) {
        if (vars.tploc.containsKey(e.getPlayer().getUniqueId())) {
            if (vars.tploc.get(e.getPlayer().getUniqueId()).distanceSquared(e.getTo()) > 2.5) {
                e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("teleportfail")
                        .replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                vars.tploc.remove(e.getPlayer().getUniqueId());
            }
        }
    }
    /**
     * Records wand selections. The held item must match the configured material, the exact display
     * name and the exact lore list after color translation. A left click stores position 1 in
     * vars.wand and a right click stores position 2 in vars.wand2, keyed by player UUID. A new
     * click replaces the earlier pick.
     */
    @EventHandler
    public void onClickOfOutpostWand(PlayerInteractEvent e) {
        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK) || e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            if (e.getClickedBlock() == null)
                return;
            if (e.getItem() == null)
                return;
            // The configured name is upper-cased before lookup. If it names no material,
            // getMaterial returns null, no item type equals it, and the wand never matches.
            if (e.getItem().getType().equals(Material.getMaterial(api.getConfig().getString("wand.item").toUpperCase()))) {
                // hasItemMeta, hasDisplayName and hasLore are checked first, so the meta, name and
                // lore reads below always find values.
                if (e.getItem().hasItemMeta() && e.getItem().getItemMeta().hasDisplayName() && e.getItem().getItemMeta().hasLore()) {
                    if (e.getItem().getItemMeta().getDisplayName().equals(api.colorString(api.getConfig().getString("wand.name")))) {
                        if (e.getItem().getItemMeta().getLore().equals(api.colorList(api.getConfig().getStringList("wand.lore")))) {
                            Player p = e.getPlayer();
                            Location loc = e.getClickedBlock().getLocation();
                            // Cancelling stops the wand click from also acting on the block.
                            e.setCancelled(true);
                            if (e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
                                AceOutposts.getInstance().getVars().wand.put(p.getUniqueId(), loc);
                                p.sendMessage(api.colorString(api.getMessageConfig().getString("selectpos")
                                .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                .replace("%pos%", "1")
                                .replace("%x%", loc.getX() + "")
                                        .replace("%y%", loc.getY() + "")
                                        .replace("%z%", loc.getZ() + "")));
                            } else {
                                AceOutposts.getInstance().getVars().wand2.put(p.getUniqueId(), loc);
                                p.sendMessage(api.colorString(api.getMessageConfig().getString("selectpos")
                                        .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                        .replace("%pos%", "2")
                                        .replace("%x%", loc.getX() + "")
                                        .replace("%y%", loc.getY() + "")
                                        .replace("%z%", loc.getZ() + "")));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs when a player right-clicks with a potion. Each outpost in the outpost list is checked.
     * Outposts in another world, or whose area does not contain the player, are skipped. The first
     * outpost whose limits.potions reads false cancels the use and messages the player.
     */
    @EventHandler
    public void onClickOfPotion(PlayerInteractEvent e) {
        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK) || e.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            if (e.getItem() != null) {
                if (e.getItem().getType().equals(Material.POTION)) {
                    Player p = e.getPlayer();
                    for (String str : api.getOutpostList()) {
                        // A quick world-name check comes first, so the area test runs only for
                        // outposts in the player's world.
                        String worldname = api.getOutpostConfig().getString(str + ".world");
                        if (!p.getWorld().getName().equals(worldname)) {
                            continue;
                        }
                        if (!api.isInOutpostArea(api.getOutpostByName(str), p)) {
                            continue;
                        }
                        // getBoolean gives false for a missing key unless a default supplies one.
                        // So potions stay blocked unless the option is set to true.
                        if (!api.getOutpostConfig().getBoolean(str + ".limits.potions")) {
                            e.setCancelled(true);
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("limited")
                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                            .replace("%limit%", "No Potions")));
                            return;
                        }
                    }
                }
            }
        }
    }
    /**
     * Follows the same pattern as onClickOfPotion, but for golden apples under limits.gapples and
     * bows under limits.bows. For bows, the right click is the one that starts drawing.
     */
    @EventHandler
    public void onClickOfGapple(PlayerInteractEvent e) {
        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK) || e.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            if (e.getItem() != null) {
                if (e.getItem().getType().equals(Material.GOLDEN_APPLE)) {
                    Player p = e.getPlayer();
                    for (String str : api.getOutpostList()) {
                        String worldname = api.getOutpostConfig().getString(str + ".world");
                        if (!p.getWorld().getName().equals(worldname)) {
                            continue;
                        }
                        if (!api.isInOutpostArea(api.getOutpostByName(str), p)) {
                            continue;
                        }
                        if (!api.getOutpostConfig().getBoolean(str + ".limits.gapples")) {
                            e.setCancelled(true);
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("limited")
                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                            .replace("%limit%", "No Gapples")));
                            return;
                        }
                    }
                } else if (e.getItem().getType().equals(Material.BOW)) {
                    Player p = e.getPlayer();
                    for (String str : api.getOutpostList()) {
                        String worldname = api.getOutpostConfig().getString(str + ".world");
                        if (!p.getWorld().getName().equals(worldname)) {
                            continue;
                        }
                        if (!api.isInOutpostArea(api.getOutpostByName(str), p)) {
                            continue;
                        }
                        if (!api.getOutpostConfig().getBoolean(str + ".limits.bows")) {
                            e.setCancelled(true);
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("limited")
                                    .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                            .replace("%limit%", "No Bows")));
                            return;
                        }
                    }
                }
            }
        }
    }
    /**
     * Runs only when both the attacker and the victim are players. The weapon type is decided by
     * whether the material name contains "_AXE" or "_SWORD", so DIAMOND_AXE counts as an axe. The
     * outpost area test uses the attacker's position. The first outpost that disallows the weapon
     * cancels the hit.
     */
    @EventHandler
    public void onDamageOfPlayerByPlayer(EntityDamageByEntityEvent e) {
        if (e.getEntity() instanceof Player) {
            if (e.getDamager() instanceof Player) {
                Player p = (Player) e.getDamager();
                // An empty hand also reaches the name checks. It matches neither substring, so no
                // limit applies.
                if (p.getItemInHand() != null) {
                    if (p.getItemInHand().getType().toString().contains("_AXE")) {
                        for (String str : api.getOutpostList()) {
                            String worldname = api.getOutpostConfig().getString(str + ".world");
                            if (!p.getWorld().getName().equals(worldname)) {
                                continue;
                            }
                            if (!api.isInOutpostArea(api.getOutpostByName(str), p)) {
                                continue;
                            }
                            if (!api.getOutpostConfig().getBoolean(str + ".limits.axes")) {
                                e.setCancelled(true);
                                p.sendMessage(api.colorString(api.getMessageConfig().getString("limited")
                                    .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                        .replace("%limit%", "No Axes")));
                                return;
                            }
                        }
                    } else if (p.getItemInHand().getType().toString().contains("_SWORD")) {
                        for (String str : api.getOutpostList()) {
                            String worldname = api.getOutpostConfig().getString(str + ".world");
                            if (!p.getWorld().getName().equals(worldname)) {
                                continue;
                            }
                            if (!api.isInOutpostArea(api.getOutpostByName(str), p)) {
                                continue;
                            }
                            if (!api.getOutpostConfig().getBoolean(str + ".limits.swords")) {
                                e.setCancelled(true);
                                p.sendMessage(api.colorString(api.getMessageConfig().getString("limited")
                                    .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                        .replace("%limit%", "No Swords")));
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Cancels every food-level change for a player whose faction controls an outpost with nohunger
     * set in the reward config. This includes gains from eating. The message is sent only when
     * api.getRandomInt(1, 15) returns 5, so it appears only on some calls.
     */
    @EventHandler
    public void onFoodLoss(FoodLevelChangeEvent e) {
        if (e.getEntity() instanceof Player) {
            Player p = (Player) e.getEntity();
            for (Outpost o: api.getOutposts()) {
                // The first outpost that both matches and has nohunger set ends the loop.
                // Controlled outposts without nohunger let the search go on.
                if (o.isControlling(FPlayers.getInstance().getByPlayer(p).getFaction())) {
                    if (api.getRewardConfig().getBoolean(o.getName() + ".nohunger")) {
                        e.setCancelled(true);
                        if (api.getRandomInt(1, 15) == 5)
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("nohunger")
                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                                            .replace("%outpost%", api.capFirstLetter(o.getName()))));
                        return;
                    }
                }
            }
        }
    }
    /**
     * Multiplies all damage a player deals, to any entity, by the damageboost of the first outpost
     * the attacker's faction controls. For example, a boost of 1.5 turns 4 damage into 6. The
     * message is sent only when getRandomInt(1, 50) returns 5.
     */
    @EventHandler
    public void onDamageByPlayer(EntityDamageByEntityEvent e) {
        if (e.getDamager() instanceof Player) {
            Player p = (Player) e.getDamager();
            for (Outpost o: api.getOutposts()) {
                if (o.isControlling(FPlayers.getInstance().getByPlayer(p).getFaction())) {
                    // A value of 1 would leave damage unchanged. A value of 0, which is also what
                    // a missing key reads as, would remove all damage. Both are skipped.
                    if (api.getRewardConfig().getDouble(o.getName() + ".damageboost") != 1 &&
                            api.getRewardConfig().getDouble(o.getName() + ".damageboost") != 0) {
                        e.setDamage(e.getDamage() * api.getRewardConfig().getDouble(o.getName() + ".damageboost"));
                        if (api.getRandomInt(1, 50) == 5)
                            p.sendMessage(api.colorString(api.getMessageConfig().getString("damageboost")
                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                            .replace("%boost%", api.getRewardConfig().getDouble(o.getName() + ".damageboost") + "")
                                    .replace("%outpost%", api.capFirstLetter(o.getName()))));
                    }
                    // Returns after the first controlled outpost even when no boost was applied,
                    // so boosts from several outposts never stack.
                    return;
                }
            }
        }
    }

    /**
     * Adds a joining player to the first outpost in their world whose area contains them. This
     * covers players who log in already standing inside.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        for (Outpost o: api.getOutposts()) {
            // Outposts with no world are skipped, because comparing their world name would fail.
            if (o.getWorld() == null)
                continue;
            if (e.getPlayer().getWorld().getName().equals(o.getWorld().getName())) {
                if (api.isInOutpostArea(o, e.getPlayer())) {
                    o.addPlayer(e.getPlayer());
                    return;
                }
            }
        }
    }

    /**
     * Calls removePlayer on every outpost, whether or not the player was listed there.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        for (Outpost o: api.getOutposts()) {
            o.removePlayer(e.getPlayer());
        }
    }

    /**
     * Removes the teleporting player from each outpost whose world differs from the destination,
     * or whose area does not contain the destination. This handler never adds players. Outposts
     * without a world are skipped.
     */
    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        for (Outpost o: api.getOutposts()) {
            if (o.getWorld() != null) {
                if (!e.getTo().getWorld().getName().equals(o.getWorld().getName())) {
                    o.removePlayer(e.getPlayer());
                } else {
                    if (!api.isLocationInOutpostArea(o, e.getTo())) {
                        o.removePlayer(e.getPlayer());
                    }
                }
            }
        }
    }

    /**
     * Sends chat commands as the player to turn off a scoreboard plugin when they enter an
     * outpost. Text that starts with "/" runs as a command. The first plugin's command is used
     * when that plugin is present, enabled and its hook option is true. The second plugin is tried
     * only in the else branch, which means the first plugin is enabled but its hook option is off.
     */
    @EventHandler
    public void onEnterOfOutpost(OutpostEnterEvent e) {
        if (AceOutposts.getInstance().getServer().getPluginManager().getPlugin("FeatherBoard") != null) {
            if (AceOutposts.getInstance().getServer().getPluginManager().getPlugin("FeatherBoard").isEnabled()) {
                if (api.getConfig().getBoolean("hooks.featherboard")) {
                    e.getPlayer().chat("/fb off");
                } else {
                    if (AceOutposts.getInstance().getServer().getPluginManager().getPlugin("AnimatedScoreboard") != null) {
                        if (AceOutposts.getInstance().getServer().getPluginManager().getPlugin("AnimatedScoreboard").isEnabled()) {
                            if (api.getConfig().getBoolean("hooks.animatedscoreboard")) {
                                e.getPlayer().chat("/animatedscoreboard toggle off");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors onEnterOfOutpost with the matching "on" commands. It uses the same nesting, so
     * whichever plugin was turned off on entry is the one turned back on.
     */
    @EventHandler
    public void onExitOfOutpost(OutpostExitEvent e) {
        if (AceOutposts.getInstance().getServer().getPluginManager().getPlugin("FeatherBoard") != null) {
            if (AceOutposts.getInstance().getServer().getPluginManager().getPlugin("FeatherBoard").isEnabled()) {
                if (api.getConfig().getBoolean("hooks.featherboard")) {
                    e.getPlayer().chat("/fb on");
                } else {
                    if (AceOutposts.getInstance().getServer().getPluginManager().getPlugin("AnimatedScoreboard") != null) {
                        if (AceOutposts.getInstance().getServer().getPluginManager().getPlugin("AnimatedScoreboard").isEnabled()) {
                            if (api.getConfig().getBoolean("hooks.animatedscoreboard")) {
                                e.getPlayer().chat("/animatedscoreboard toggle on");
                            }
                        }
                    }
                }
            }
        }
    }
}
