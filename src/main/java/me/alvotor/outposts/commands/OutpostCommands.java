/*
 * Handles the /outpost command by branching on the number of arguments and then on the first
 * argument. Player actions are the GUI, flight, item repair, stats, the message toggle and
 * teleport. Admin setup actions are reload, the wand, region and spawn placement, guardian and
 * boss spawning, and the capture percent. Most branches reject console senders where a player is
 * needed, require any one of the listed permission nodes, and check that the named outpost or
 * faction exists. They then act through the shared OutpostAPI and reply with a message-config
 * string, with %prefix% and other placeholders filled and colour codes applied by colorString.
 * Outpost changes go through Outpost setters, while per-player wand points and the message opt-out
 * list are read from the plugin's getVars() object. Teleports are not performed here but published
 * as OutpostTeleportToEvent for listeners to act on.
 */
package me.alvotor.outposts.commands;

import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.events.OutpostTeleportToEvent;
import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no state besides the cached API reference, so each call reads its messages and settings
 * afresh through that API.
 */
public class OutpostCommands implements CommandExecutor
{
	/**
	 * Filled once when the executor is constructed, so AceOutposts.getInstance() must already
	 * return the running plugin with its API in place at that moment; the same reference then
	 * serves every later call.
	 */
	private OutpostAPI api = AceOutposts.getInstance().getApi();

	/**
	 * Returns true on every path under the outpost label, even after a failed check, so Bukkit
	 * never falls back to the plugin.yml usage text for it. Each branch returns as soon as it has
	 * replied, so at most one action runs per call.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
    {
		// label is the alias the sender actually typed, so only the literal word outpost, in any
		// case, is handled here; any other alias routed to this executor drops to the final return
		// false.
		if (label.equalsIgnoreCase("outpost"))
        {
            // Read once per call and substituted for %prefix% in the configured messages; the
            // unknown-command reply at the end prepends it directly instead.
            String prefix = api.getMessageConfig().getString("prefix");

            // Bare /outpost is handled and returned here, which is why the args[0] checks further
            // down can never see an empty array.
            if (args.length == 0)
            {
            	// Console and command-block senders get a plain, uncoloured rejection that is
            	// hard-coded rather than taken from the message config; the same guard recurs in
            	// every player-only branch below.
            	if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
            	Player p = (Player) sender;

            	// Holding any one of the three nodes is enough; only a player lacking all of them
            	// is refused.
            	if (!p.hasPermission("outpost.outpost") && !p.hasPermission("outpost.player") && !p.hasPermission("outpost.admin"))
            	{
            		p.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
            		return true;
            	}
            	else
            	{
            		// What the GUI contains is decided by openOutpostGui; this branch only opens
            		// it and then confirms with the opengui message.
            		api.openOutpostGui(p);
            		p.sendMessage(api.colorString(api.getMessageConfig().getString("opengui").replace("%prefix%", prefix)));
            	}
            	return true;
            }
            // Single-word subcommands. A word that needs further arguments, such as toggle, set or
            // setspawn, matches none of these and falls through to the usage lines at the end.
            if (args.length == 1)
            {
                // help never casts the sender, so it also works from the console.
                if (args[0].equalsIgnoreCase("help"))
                {
                    if (!sender.hasPermission("outpost.help") && !sender.hasPermission("outpost.player") && !sender.hasPermission("outpost.admin"))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }
                    // Each configured line is coloured and sent as written; %prefix% is not
                    // substituted here, so help lines must spell out any prefix themselves.
                    List<String> msg = api.getMessageConfig().getStringList("helpmessage");
                    for (int i = 0; i < msg.size(); i++)
                    {
                        sender.sendMessage(api.colorString(msg.get(i)));
                    }
                    return true;
                }
            	// Reload needs outpost.reload or outpost.admin; the broader outpost.player node
            	// does not grant it.
            	if (args[0].equalsIgnoreCase("reload"))
            	{
                    if (!sender.hasPermission("outpost.reload") && !sender.hasPermission("outpost.admin"))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }
            		// The confirmation text is fetched after reloadPlugin returns, so it comes
            		// from the message config current after the reload, while the prefix put into
            		// it is the one read before reloading.
            		api.reloadPlugin();
            		sender.sendMessage(api.colorString(api.getMessageConfig().getString("reload").replace("%prefix%", prefix)));
            		return true;
            	}
                // The wand item is built and handed over by giveOutpostWand; this branch only
                // checks the permission and confirms.
                if (args[0].equalsIgnoreCase("wand"))
                {
                	if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
                	Player p = (Player) sender;

                	if (!p.hasPermission("outpost.wand") && !p.hasPermission("outpost.admin"))
                	{
	            		p.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
	            		return true;
            		}
            		else
            		{
            			api.giveOutpostWand(p);
            			p.sendMessage(api.colorString(api.getMessageConfig().getString("getwand").replace("%prefix%", prefix)));
            		}
            		return true;
                }
                // Flight is an outpost reward: the player must be in a faction, that faction must
                // control an outpost, and that outpost must have ofly enabled in the reward
                // config. No permission node is checked, so these conditions alone decide access.
                if (args[0].equalsIgnoreCase("fly"))
                {
                    if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
                    Player p = (Player) sender;

                    // A factionless player is stopped here with nofac before any outpost lookup is
                    // attempted.
                    if (!FPlayers.getInstance().getByPlayer(p).hasFaction())
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("nofac").replace("%prefix%", prefix)));
                        return true;
                    }

                    Faction f = FPlayers.getInstance().getByPlayer(p).getFaction();

                    // Checked first so that getFactionsControlledOutpost below is only reached for
                    // a faction that does control an outpost.
                    if (!api.isFactionControllingAnOutpost(f))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("mustcontrol").replace("%prefix%", prefix)));
                        return true;
                    }

                    Outpost o = api.getFactionsControlledOutpost(f);

                    // The flag is keyed by the outpost's name; for example, an outpost named North
                    // reads North.ofly. getBoolean yields false for a missing key, so an outpost
                    // without that entry refuses flight with isnotreward.
                    if (!api.getRewardConfig().getBoolean(o.getName() + ".ofly"))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("isnotreward").replace("%prefix%", prefix)));
                        return true;
                    }

                    // The toggle follows allow-flight, not the current flying state. A player who
                    // is allowed to fly, even while standing, has it switched off; a player who is
                    // not allowed has it switched on without being lifted.
                    if (p.getAllowFlight())
                    {
                        p.setAllowFlight(false);
                        // Clearing the flying state explicitly ends a flight already in progress,
                        // together with the permission to fly.
                        if (p.isFlying()) { p.setFlying(false); }
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("flytoggle").replace("%prefix%", prefix).replace("%toggle%", "disabled")));
                    }
                    else
                    {
                        p.setAllowFlight(true);
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("flytoggle").replace("%prefix%", prefix).replace("%toggle%", "enabled")));
                    }


                    return true;
                }
                // Uses the same faction, control and reward gate as fly, but reads the ofix flag
                // instead of ofly, and also checks no permission node.
                if (args[0].equalsIgnoreCase("fix"))
                {
                    if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
                    Player p = (Player) sender;

                    if (!FPlayers.getInstance().getByPlayer(p).hasFaction())
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("nofac").replace("%prefix%", prefix)));
                        return true;
                    }

                    Faction f = FPlayers.getInstance().getByPlayer(p).getFaction();

                    if (!api.isFactionControllingAnOutpost(f))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("mustcontrol").replace("%prefix%", prefix)));
                        return true;
                    }

                    Outpost o = api.getFactionsControlledOutpost(f);

                    if (!api.getRewardConfig().getBoolean(o.getName() + ".ofix"))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("isnotreward").replace("%prefix%", prefix)));
                        return true;
                    }

                    // A null hand and an empty hand (AIR) both count as having nothing to repair
                    // and share the noitem message.
                    if (p.getItemInHand() == null)
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("noitem").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (p.getItemInHand().getType().equals(Material.AIR))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("noitem").replace("%prefix%", prefix)));
                        return true;
                    }

                    // The repair sets the held stack's damage value to zero and then writes the
                    // stack back into the player's hand.
                    ItemStack item = p.getItemInHand();
                    item.setDurability((short) 0);
                    p.setItemInHand(item);

                    p.sendMessage(api.colorString(api.getMessageConfig().getString("fixitem").replace("%prefix%", prefix)));

                    return true;
                }
                // Without a faction name, stats reports on the sender's own faction. The
                // permission check runs before the player check, so a console sender that holds
                // the permission gets the player-only message.
                if (args[0].equalsIgnoreCase("stats"))
                {
                    if (!sender.hasPermission("outpost.stats") && !sender.hasPermission("outpost.player") && !sender.hasPermission("outpost.admin"))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }
                    if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
                    Player p = (Player) sender;

                    if (!FPlayers.getInstance().getByPlayer(p).hasFaction())
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("nofac").replace("%prefix%", prefix)));
                        return true;
                    }

                    Faction f = FPlayers.getInstance().getByPlayer(p).getFaction();
                    List<String> msg = api.getMessageConfig().getStringList("stats");
                    for (int i = 0; i < msg.size(); i++)
                    {
                        // Each line of the stats list fills %faction% with the faction tag,
                        // %timecontrolled% with the total controlled time formatted by
                        // calcShortTime, and %guardianskilled% with the kill count joined onto an
                        // empty string. Both statistics are fetched again for every line.
                        p.sendMessage(api.colorString(msg.get(i).replace("%prefix%", prefix).replace("%faction%", f.getTag()).replace("%timecontrolled%", api.calcShortTime(api.getTotalTimeControlledStat(f))).replace("%guardianskilled%", api.getGuardiansKilledStat(f) + "")));
                    }

                    return true;
                }


                // msg is accepted as a short alias for msgtoggle, with the same permission nodes.
                if (args[0].equalsIgnoreCase("msgtoggle") || args[0].equalsIgnoreCase("msg"))
                {
                    if (!sender.hasPermission("outpost.msgtoggle") && !sender.hasPermission("outpost.player") && !sender.hasPermission("outpost.admin"))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }
                    if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
                    Player p = (Player) sender;

                    ArrayList<UUID> tlist = AceOutposts.getInstance().getVars().msgtoggle;
                    // A UUID present in this list means outpost messages are OFF for that player,
                    // as the replies show: adding the UUID reports OFF and removing it reports ON.
                    if (tlist.contains(p.getUniqueId()))
                    {
                        // The UUID argument selects ArrayList.remove(Object), so the entry is
                        // removed by equality, not by index.
                        tlist.remove(p.getUniqueId());
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("msgtoggle").replace("%prefix%", prefix).replace("%toggle%", "ON")));
                    }
                    else
                    {
                        tlist.add(p.getUniqueId());
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("msgtoggle").replace("%prefix%", prefix).replace("%toggle%", "OFF")));
                    }

                    return true;
                }
            }
            else if (args.length == 2)
            {
                // Two-word forms take an outpost name in args[1], except stats, which takes a
                // faction tag. toggle flips the named outpost between enabled and disabled and is
                // gated by outpost.setspawn or outpost.admin.
                if (args[0].equalsIgnoreCase("toggle"))
                {
                    if (!sender.hasPermission("outpost.setspawn") && !sender.hasPermission("outpost.admin"))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }

                    // A null result from getOutpostByName marks an unknown name; the same lookup
                    // is repeated afterwards to fetch the outpost itself.
                    if (api.getOutpostByName(args[1]) == null)
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("outpostnotexist").replace("%prefix%", prefix)));
                        return true;
                    }

                    Outpost o = api.getOutpostByName(args[1]);
                    // The ON and OFF words carry their own colour codes, which colorString
                    // converts along with the rest of the message.
                    if (o.isEnabled())
                    {
                        o.setEnabled(false);
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("toggle").replace("%prefix%", prefix).replace("%toggle%", "&c&lOFF")));
                    }
                    else
                    {
                        o.setEnabled(true);
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("toggle").replace("%prefix%", prefix).replace("%toggle%", "&a&lON")));
                    }

                    return true;
                }
                // set stores the player's two wand points as the outpost's block locations, and
                // setarea stores the same two points as its area. Both require the player to stand
                // in the outpost's configured world.
                if (args[0].equalsIgnoreCase("set"))
                {
                    if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
                    Player p = (Player) sender;

                    if (!p.hasPermission("outpost.set") && !p.hasPermission("outpost.admin"))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (api.getOutpostByName(args[1]) == null)
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("outpostnotexist").replace("%prefix%", prefix)));
                        return true;
                    }

                    // The player's world name is compared case-insensitively with this outpost's
                    // world entry in the outpost config, keyed by args[1] as typed. On a mismatch,
                    // the reply shows both names.
                    if (!p.getWorld().getName().equalsIgnoreCase(api.getOutpostConfig().getString(args[1] + ".world")))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("wrongworld").replace("%prefix%", prefix).replace("%yourworld%", p.getWorld().getName()).replace("%configworld%", api.getOutpostConfig().getString(args[1] + ".world"))));
                        return true;
                    }

                    Outpost o = api.getOutpostByName(args[1]);

                    // Point one is read from the wand store and point two from wand2, each looked
                    // up by the player's UUID and passed to the outpost as found.
                    o.setBlockLocationOne(AceOutposts.getInstance().getVars().wand.get(p.getUniqueId()));
                    o.setBlockLocationTwo(AceOutposts.getInstance().getVars().wand2.get(p.getUniqueId()));

                    p.sendMessage(api.colorString(api.getMessageConfig().getString("setoutpost").replace("%prefix%", prefix)));


                    return true;
                }
                if (args[0].equalsIgnoreCase("setarea"))
                {
                    if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
                    Player p = (Player) sender;

                    if (!p.hasPermission("outpost.setarea") && !p.hasPermission("outpost.admin"))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (api.getOutpostByName(args[1]) == null)
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("outpostnotexist").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (!p.getWorld().getName().equalsIgnoreCase(api.getOutpostConfig().getString(args[1] + ".world")))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("wrongworld").replace("%prefix%", prefix).replace("%yourworld%", p.getWorld().getName()).replace("%configworld%", api.getOutpostConfig().getString(args[1] + ".world"))));
                        return true;
                    }

                    Outpost o = api.getOutpostByName(args[1]);

                    // The same two wand points as in set, but written as the outpost's area
                    // corners instead of its block locations.
                    o.setAreaLocationOne(AceOutposts.getInstance().getVars().wand.get(p.getUniqueId()));
                    o.setAreaLocationTwo(AceOutposts.getInstance().getVars().wand2.get(p.getUniqueId()));

                    p.sendMessage(api.colorString(api.getMessageConfig().getString("setarea").replace("%prefix%", prefix)));

                    return true;
                }
                // With a faction tag given, stats never casts the sender, so it works from the
                // console and reports on any existing faction rather than the sender's own.
                if (args[0].equalsIgnoreCase("stats"))
                {
                    if (!sender.hasPermission("outpost.stats") && !sender.hasPermission("outpost.player") && !sender.hasPermission("outpost.admin"))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }
                    // A null from getByTag means no faction has that tag, which is answered with
                    // facnoexist.
                    if (Factions.getInstance().getByTag(args[1]) == null)
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("facnoexist").replace("%prefix%", prefix)));
                        return true;
                    }

                    Faction f = Factions.getInstance().getByTag(args[1]);
                    List<String> msg = api.getMessageConfig().getStringList("stats");
                    for (int i = 0; i < msg.size(); i++)
                    {
                        sender.sendMessage(api.colorString(msg.get(i).replace("%prefix%", prefix).replace("%faction%", f.getTag()).replace("%timecontrolled%", api.calcShortTime(api.getTotalTimeControlledStat(f))).replace("%guardianskilled%", api.getGuardiansKilledStat(f) + "")));
                    }

                    return true;
                }
                // sg and spawnguardians are the same action; the spawning itself is done by
                // spawnOutpostGuardians for the named outpost.
                if (args[0].equalsIgnoreCase("sg") || args[0].equalsIgnoreCase("spawnguardians"))
                {
                    if (!sender.hasPermission("outpost.spawnguardians") && !sender.hasPermission("outpost.admin"))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (api.getOutpostByName(args[1]) == null)
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("outpostnotexist").replace("%prefix%", prefix)));
                        return true;
                    }

                    api.spawnOutpostGuardians(api.getOutpostByName(args[1]));
                    // %outpost% is filled with args[1] as the sender typed it, not with the
                    // outpost's stored name; the sb and setboss replies do the same.
                    sender.sendMessage(api.colorString(api.getMessageConfig().getString("sgcommand").replace("%prefix%", prefix).replace("%outpost%", args[1])));

                    return true;
                }
                // sb and spawnboss are the same action, run through spawnOutpostBoss after the
                // same permission and existence checks used for guardians.
                if (args[0].equalsIgnoreCase("sb") || args[0].equalsIgnoreCase("spawnboss"))
                {
                    if (!sender.hasPermission("outpost.spawnboss") && !sender.hasPermission("outpost.admin"))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (api.getOutpostByName(args[1]) == null)
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("outpostnotexist").replace("%prefix%", prefix)));
                        return true;
                    }

                    api.spawnOutpostBoss(api.getOutpostByName(args[1]));
                    sender.sendMessage(api.colorString(api.getMessageConfig().getString("sbcommand").replace("%prefix%", prefix).replace("%outpost%", args[1])));

                    return true;
                }
                if (args[0].equalsIgnoreCase("setboss"))
                {
                    if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
                    Player p = (Player) sender;

                    if (!p.hasPermission("outpost.setboss") && !p.hasPermission("outpost.admin"))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (api.getOutpostByName(args[1]) == null)
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("outpostnotexist").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (!p.getWorld().getName().equalsIgnoreCase(api.getOutpostConfig().getString(args[1] + ".world")))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("wrongworld").replace("%prefix%", prefix).replace("%yourworld%", p.getWorld().getName()).replace("%configworld%", api.getOutpostConfig().getString(args[1] + ".world"))));
                        return true;
                    }

                    Outpost o = api.getOutpostByName(args[1]);
                    // The boss point is the player's current location, which also carries facing
                    // as yaw and pitch.
                    o.setBossLocation(p.getLocation());

                    p.sendMessage(api.colorString(api.getMessageConfig().getString("setboss").replace("%prefix%", prefix).replace("%outpost%", args[1])));


                return true;
                }
                // Self-teleport. The command moves nobody itself; it fires OutpostTeleportToEvent
                // through the plugin manager, and what happens next is up to that event's
                // listeners.
                if (args[0].equalsIgnoreCase("tp"))
                {
                    if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
                    Player p = (Player) sender;

                    if (!p.hasPermission("outpost.tp") && !p.hasPermission("outpost.player") && !p.hasPermission("outpost.admin"))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (api.getOutpostByName(args[1]) == null)
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("outpostnotexist").replace("%prefix%", prefix)));
                        return true;
                    }

                    AceOutposts.getInstance().getServer().getPluginManager().callEvent(new OutpostTeleportToEvent(api.getOutpostByName(args[1]), p));

                    return true;
                }
            }
            else if (args.length == 3)
            {
                // Three-word forms. setspawn, setmob and setcap take an outpost name followed by a
                // value, while the admin tp takes a player name followed by an outpost name.
                if (args[0].equalsIgnoreCase("setspawn"))
                {
                    if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
                    Player p = (Player) sender;

                    if (!p.hasPermission("outpost.setspawn") && !p.hasPermission("outpost.admin"))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (api.getOutpostByName(args[1]) == null)
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("outpostnotexist").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (!p.getWorld().getName().equalsIgnoreCase(api.getOutpostConfig().getString(args[1] + ".world")))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("wrongworld").replace("%prefix%", prefix).replace("%yourworld%", p.getWorld().getName()).replace("%configworld%", api.getOutpostConfig().getString(args[1] + ".world"))));
                        return true;
                    }

                    // Only the exact strings 1 and 2 pass, so 01 or 1.0 get the usage line. This
                    // runs after the world check, so a player in the wrong world sees wrongworld
                    // first.
                    if (args[2].equals("1") || args[2].equals("2")) {} else
                    {
                        sender.sendMessage(ChatColor.RED + "Usage: /outpost setspawn <outpost> <1, 2>");
                        return true;
                    }

                    Outpost o = api.getOutpostByName(args[1]);

                    // Value 1 sets the outpost location that the reply labels as the
                    // regular-factions spawn; value 2 sets the controller location that the reply
                    // labels as the controlling-faction spawn.
                    if (args[2].equals("1"))
                    {
                        o.setLocation(p.getLocation());
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("setspawn").replace("%prefix%", prefix).replace("%outpost%", o.getName()).replace("%factiontype%", "regular factions")));
                    }
                    else
                    {
                        o.setControllerLocation(p.getLocation());
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("setspawn").replace("%prefix%", prefix).replace("%outpost%", o.getName()).replace("%factiontype%", "controlling faction")));
                    }

                    return true;
                }
                // setmob moves one existing guardian spawn point to the player's position. It only
                // replaces entries in the current list and never adds one past its size.
                if (args[0].equalsIgnoreCase("setmob"))
                {
                    if (sender instanceof Player) {} else { sender.sendMessage("You must be a player to use this command!"); return true; }
                    Player p = (Player) sender;

                    if (!p.hasPermission("outpost.setmob") && !p.hasPermission("outpost.admin"))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (api.getOutpostByName(args[1]) == null)
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("outpostnotexist").replace("%prefix%", prefix)));
                        return true;
                    }

                    // Strips every digit character and refuses the argument if anything remains.
                    // For example, 3 leaves nothing and passes, while 3b leaves b and -1 leaves -,
                    // so both get notnumber. This test runs before the world check.
                    if (!args[2].replace("0", "").replace("1", "").replace("2", "")
                            .replace("3", "").replace("4", "").replace("5", "").replace("6", "")
                            .replace("7", "").replace("8", "").replace("9", "").equals(""))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("notnumber").replace("%prefix%", prefix).replace("%arg%", args[2])));
                        return true;
                    }

                    if (!p.getWorld().getName().equalsIgnoreCase(api.getOutpostConfig().getString(args[1] + ".world")))
                    {
                        p.sendMessage(api.colorString(api.getMessageConfig().getString("wrongworld").replace("%prefix%", prefix).replace("%yourworld%", p.getWorld().getName()).replace("%configworld%", api.getOutpostConfig().getString(args[1] + ".world"))));
                        return true;
                    }

                    Outpost o = api.getOutpostByName(args[1]);

                    // Spawn numbers start at 1. With 4 guardian locations, 1 to 4 are accepted and
                    // map to list indices 0 to 3, while 0 and 5 get Invalid Spawn Number.
                    if (Integer.parseInt(args[2]) > o.getGuardianLocations().size() || Integer.parseInt(args[2]) <= 0)
                    {
                        p.sendMessage(ChatColor.RED + "Invalid Spawn Number");
                        return true;
                    }

                    // The list is changed in place and then passed back through
                    // setGuardianLocations, so the outpost ends up holding the new location either
                    // way.
                    List<Location> l = o.getGuardianLocations();
                    l.set(Integer.parseInt(args[2]) - 1, p.getLocation());

                    o.setGuardianLocations(l);
                    p.sendMessage(api.colorString(api.getMessageConfig().getString("setmob").replace("%prefix%", prefix).replace("%outpost%", o.getName()).replace("%spawn%", args[2])));

                    return true;
                }

                // setcap needs no player and no world match, so it can be run from the console.
                if (args[0].equalsIgnoreCase("setcap"))
                {
                    if (!sender.hasPermission("outpost.setcap") && !sender.hasPermission("outpost.admin"))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }

                    if (api.getOutpostByName(args[1]) == null)
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("outpostnotexist").replace("%prefix%", prefix)));
                        return true;
                    }

                    // Accepts digits with at most one dot and at least one digit. Removing the dot
                    // and all digits must leave nothing, the text without dots must not be empty,
                    // and the first and last dot positions must match. So 12.5 and .5 pass, while
                    // 1.2.3 (dots at positions 1 and 3), a lone dot and -5 are refused.
                    if (!args[2].replace(".", "").replace("0", "").replace("1", "").replace("2", "")
                            .replace("3", "").replace("4", "").replace("5", "").replace("6", "")
                            .replace("7", "").replace("8", "").replace("9", "").equals("")
                            || args[2].replace(".", "").isEmpty() || args[2].indexOf('.') != args[2].lastIndexOf('.'))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("notnumber").replace("%prefix%", prefix).replace("%arg%", args[2])));
                        return true;
                    }

                    Outpost o = api.getOutpostByName(args[1]);
                    // Double.parseDouble accepts every form the check lets through, including 5.
                    // and .5, so .5 is stored as 0.5; the reply echoes the text as typed.
                    o.setCapPercent(Double.parseDouble(args[2]));
                    sender.sendMessage(api.colorString(api.getMessageConfig().getString("setcap").replace("%prefix%", prefix).replace("%percent%", args[2])));

                    return true;
                }
                // Admin teleport of another player. The player name comes first and the outpost
                // second; outpost.player does not grant it, and the console may use it.
                if (args[0].equalsIgnoreCase("tp"))
                {
                    if (!sender.hasPermission("outpost.tp") && !sender.hasPermission("outpost.admin"))
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("nopermission").replace("%prefix%", prefix)));
                        return true;
                    }
                    // Bukkit.getPlayer looks only at online players, so an offline name gets
                    // playernotfound.
                    if (Bukkit.getPlayer(args[1]) == null)
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("playernotfound").replace("%prefix%", prefix)));
                        return true;
                    }
                    if (api.getOutpostByName(args[2]) == null)
                    {
                        sender.sendMessage(api.colorString(api.getMessageConfig().getString("outpostnotexist").replace("%prefix%", prefix)));
                        return true;
                    }
                    // As with the self form, only the event is fired; the tpplayer confirmation
                    // goes to the sender whatever the listeners then do.
                    AceOutposts.getInstance().getServer().getPluginManager().callEvent(new OutpostTeleportToEvent(api.getOutpostByName(args[2]), Bukkit.getPlayer(args[1])));
                    sender.sendMessage(api.colorString(api.getMessageConfig().getString("tpplayer").replace("%prefix%", prefix)));
                    return true;
                }
            }

            // Reached when args[0] names a known subcommand but no branch above matched the
            // argument count, including any call with four or more words. For example, /outpost
            // toggle alone or /outpost reload now both land here and get a fixed usage line.
            if (args[0].equalsIgnoreCase("reload"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost reload");
                return true;
            }
            if (args[0].equalsIgnoreCase("toggle"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost toggle <outpost>");
                return true;
            }
            if (args[0].equalsIgnoreCase("set"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost set <outpost>");
                return true;
            }
            // stats handles one and two words above, so its usage line appears only for three or
            // more words.
            if (args[0].equalsIgnoreCase("stats"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost stats [faction]");
                return true;
            }
            if (args[0].equalsIgnoreCase("wand"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost wand");
                return true;
            }
            // fly, fix, msgtoggle, msg and help always return earlier in their one-word form, so
            // these lines show only when extra words were added.
            if (args[0].equalsIgnoreCase("fly"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost fly");
                return true;
            }
            if (args[0].equalsIgnoreCase("msgtoggle"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost msgtoggle");
                return true;
            }
            if (args[0].equalsIgnoreCase("msg"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost msg");
                return true;
            }
            if (args[0].equalsIgnoreCase("fix"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost fix");
                return true;
            }
            if (args[0].equalsIgnoreCase("help"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost help");
                return true;
            }
            if (args[0].equalsIgnoreCase("sg"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost sg <outpost>");
                return true;
            }
            if (args[0].equalsIgnoreCase("spawnguardians"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost spawnguardians <outpost>");
                return true;
            }
            if (args[0].equalsIgnoreCase("sb"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost sb <outpost>");
                return true;
            }
            if (args[0].equalsIgnoreCase("spawnboss"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost spawnboss <outpost>");
                return true;
            }
            if (args[0].equalsIgnoreCase("setboss"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost setboss <outpost>");
                return true;
            }
            if (args[0].equalsIgnoreCase("setspawn"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost setspawn <outpost> <1, 2>");
                return true;
            }
            if (args[0].equalsIgnoreCase("setarea"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost setarea <outpost>");
                return true;
            }
            if (args[0].equalsIgnoreCase("setmob"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost setmob <outpost> <spawnnumber>");
                return true;
            }
            if (args[0].equalsIgnoreCase("setcap"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost setcap <outpost> <percentage>");
                return true;
            }
            // The tp usage describes only the self form, including when the three-word admin form
            // was given the wrong number of words.
            if (args[0].equalsIgnoreCase("tp"))
            {
                sender.sendMessage(ChatColor.RED + "Usage: /outpost tp <outpost>");
                return true;
            }
            // Any unrecognised first word ends here; prefix is joined on directly rather than
            // through %prefix%, and colorString turns the &c code into a colour.
            sender.sendMessage(api.colorString(prefix + "&cUnknown Outpost Command!"));
            return true;
        }
		// Only reached when the label was not outpost; returning false tells Bukkit the command
		// was not handled.
		return false;
	}
}
