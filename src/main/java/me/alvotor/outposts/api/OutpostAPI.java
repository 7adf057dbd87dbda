/*
 * Loads, saves and serves the YAML settings of an outposts feature for a Bukkit server that uses
 * Factions, and gives the listener tasks their shared helpers. One instance holds the file
 * handles, the loaded configurations, the list of Outpost objects and the ids of the repeating
 * tasks the listeners start. Area tests, capture-percent changes, timed reward commands, sidebar
 * scoreboards, GUI menus and guardian, boss and minion spawning all read their values from these
 * configurations. initVars must run before any saveDefault or reload method, and createDataFile
 * before reloadDataFile, because those methods read the File fields it sets.
 */
package me.alvotor.outposts.api;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Level;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.objects.Outpost;
import me.alvotor.outposts.listeners.Captures;
import me.alvotor.outposts.listeners.CommandRewards;
import me.alvotor.outposts.listeners.ControlTimer;
import me.alvotor.outposts.listeners.Guardians;
import me.alvotor.outposts.listeners.Messages;
import me.alvotor.outposts.listeners.OutpostBoss;
import me.alvotor.outposts.listeners.Outposts;
import me.alvotor.outposts.listeners.PotionRewards;
import me.alvotor.outposts.listeners.Scoreboards;

import net.minecraft.util.org.apache.commons.io.Charsets;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.CaveSpider;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Skeleton.SkeletonType;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginLogger;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * All configurations, the outpost list and the task ids live in instance fields. Callers must
 * share one instance, or a reload or a stored task id in one instance would not be seen by
 * another.
 */
public class OutpostAPI {
	
	/**
	 * Each File and FileConfiguration pair stands for one YAML file. initVars sets the File, or
	 * createDataFile for data.yml. The matching reload method replaces the FileConfiguration with
	 * a new object, so its getter returns null until that reload has run.
	 */
	private File msgfile = null;
	private FileConfiguration msg = null;
	private File scorefile = null;
	private FileConfiguration score = null;
	private File outpostfile = null;
	private FileConfiguration outpost = null;
	private File rewardfile = null;
	private FileConfiguration reward = null;
	private File guardfile = null;
	private FileConfiguration guard = null;
	private File datafile = null;
    private FileConfiguration data = null;
    
	/**
	 * Set in initVars. Resource, save and data-file errors are written through it, so those paths
	 * need initVars to have run first.
	 */
	private PluginLogger logger = null;
	
	/**
	 * The live outpost list that area, control and GUI lookups scan in order. setOutposts swaps
	 * the whole list instead of copying entries into it.
	 */
	private ArrayList<Outpost> outposts = new ArrayList<Outpost>();
	
	/**
	 * Ids of scheduled tasks. Each activate method stores the int returned by the listener's
	 * activateListener, except miid, which spawnOutpostBoss sets from its minion task. A getter
	 * returns 0 until its task has been stored.
	 */
	private int mid = 0;
	private int gid = 0;
	private int sid = 0;
	private int oid = 0;
	private int cid = 0;
	private int ctid = 0;
	private int pid = 0;
	private int crid = 0;
	private int miid = 0;
	private int bid = 0;
	
	/**
	 * Reads stats.<factionId>.g from data.yml. An absent key gives 0, so a faction with no record
	 * counts as zero kills. data must already be loaded by reloadDataFile.
	 */
	public int getGuardiansKilledStat(Faction f){
		if (getDataFile().get("stats." + f.getId() + ".g") == null){
			return 0;
		}
		return getDataFile().getInt("stats." + f.getId() + ".g");
	}
	
	/**
	 * Same lookup as the guardian stat, under stats.<factionId>.t. An absent key gives 0.
	 */
	public int getTotalTimeControlledStat(Faction f){
		if (getDataFile().get("stats." + f.getId() + ".t") == null){
			return 0;
		}
		return getDataFile().getInt("stats." + f.getId() + ".t");
	}
	
	/**
	 * Writes the value, saves the whole data file to disk, then reloads it, so the next
	 * getDataFile call returns an object read back from disk. Each call costs one full file write
	 * and read.
	 */
	public void setGuardiansKilledStat(Faction f, int amount){
		getDataFile().set("stats." + f.getId() + ".g", amount);
		saveDataFile();
		reloadDataFile();
	}
	
	/**
	 * Same save-then-reload sequence as setGuardiansKilledStat, for the .t key.
	 */
	public void setTotalTimeControlledStat(Faction f, int amount){
		getDataFile().set("stats." + f.getId() + ".t", amount);
		saveDataFile();
		reloadDataFile();
	}
	
	/**
	 * Splits a second count into days, hours, minutes and seconds for compact text. Example: 90061
	 * gives 1 day, leaving 3661, then 1 hour, leaving 61, then 1 minute and 1 second, so the
	 * result is "1d 1h 1m 1s".
	 */
	public String calcShortTime(int seconds){
		int days = 0;
		int hours = 0;
		int minutes = 0;
		
		// Each step takes the largest unit by integer division and subtracts it, so the next check
		// sees only the remainder.
		if (seconds >= 86400){
			days = seconds / 86400;
			seconds = seconds - (days * 86400);
		}
		
		if (seconds >= 3600){
			hours = seconds / 3600;
			seconds = seconds - (hours * 3600);
		}
		
		if (seconds >= 60){
			minutes = seconds / 60;
			seconds = seconds - (minutes * 60);
		}
		
		String time = "";
		
		// Once a larger unit is nonzero, every smaller unit is printed even when it is zero. For
		// example, 3605 seconds gives "1h 0m 5s".
		if (days == 0){
			if (hours == 0){
				if (minutes == 0){
					time = seconds + "s"; //6s
				}else{
					time = minutes + "m " + seconds + "s"; //5m 6s
				}
			}else{
				time = hours + "h " + minutes + "m " + seconds + "s"; //3h 5m 6s
			}
		}else{
			time = days + "d" + " " + hours + "h" + " " + minutes + "m" + " " + seconds + "s"; //1d 21h 8m 38s
		}
		
		return time;
		
	}
	
	/**
	 * Tests whether the player's block position lies in the box spanned by the two area corners,
	 * with inclusive bounds. Each axis accepts either corner as the larger one, so corners x=10
	 * and x=-5 with the player at x=0 pass through the first branch. If either corner is unset,
	 * the method returns true, so every position counts as inside.
	 */
	public boolean isInOutpostArea(Outpost o, Player p){
		if (o.getAreaLocationOne() != null && o.getAreaLocationTwo() != null){
			if (((o.getAreaLocationOne().getBlockX() >= p.getLocation().getBlockX() && o.getAreaLocationTwo().getBlockX() <= p.getLocation().getBlockX()) || (o.getAreaLocationOne().getBlockX() <= p.getLocation().getBlockX() && o.getAreaLocationTwo().getBlockX() >= p.getLocation().getBlockX())) &&
					((o.getAreaLocationOne().getBlockY() >= p.getLocation().getBlockY() && o.getAreaLocationTwo().getBlockY() <= p.getLocation().getBlockY()) || (o.getAreaLocationOne().getBlockY() <= p.getLocation().getBlockY() && o.getAreaLocationTwo().getBlockY() >= p.getLocation().getBlockY())) &&
					((o.getAreaLocationOne().getBlockZ() >= p.getLocation().getBlockZ() && o.getAreaLocationTwo().getBlockZ() <= p.getLocation().getBlockZ())  || (o.getAreaLocationOne().getBlockZ() <= p.getLocation().getBlockZ() && o.getAreaLocationTwo().getBlockZ() >= p.getLocation().getBlockZ())))
			{
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Same inclusive box test as isInOutpostArea, for a bare Location. It also returns true when
	 * either corner is missing.
	 */
	public boolean isLocationInOutpostArea(Outpost o, Location l){
		if (o.getAreaLocationOne() != null && o.getAreaLocationTwo() != null){
			if (((o.getAreaLocationOne().getBlockX() >= l.getBlockX() && o.getAreaLocationTwo().getBlockX() <= l.getBlockX()) || (o.getAreaLocationOne().getBlockX() <= l.getBlockX() && o.getAreaLocationTwo().getBlockX() >= l.getBlockX())) &&
					((o.getAreaLocationOne().getBlockY() >= l.getBlockY() && o.getAreaLocationTwo().getBlockY() <= l.getBlockY()) || (o.getAreaLocationOne().getBlockY() <= l.getBlockY() && o.getAreaLocationTwo().getBlockY() >= l.getBlockY())) &&
					((o.getAreaLocationOne().getBlockZ() >= l.getBlockZ() && o.getAreaLocationTwo().getBlockZ() <= l.getBlockZ())  || (o.getAreaLocationOne().getBlockZ() <= l.getBlockZ() && o.getAreaLocationTwo().getBlockZ() >= l.getBlockZ())))
			{
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Runs timed console commands for the controlling faction. Each key under
	 * <outpost>.commands.leader or .members is a minute count, and its command fires when minute
	 * equals that key times any whole number from 1 to 12. Nothing runs while no faction controls
	 * the outpost.
	 */
	public void executeRewardCommands (int minute, Outpost o){
		if (o.getControlling() == null){
			return;
		}
		
		// Converting to double makes minutes / n a floating result, whose string form, such as
		// "30.0", is compared with the key.
		double minutes = minute;
		
		if (getRewardConfig().getConfigurationSection(o.getName() + ".commands.leader") != null && getRewardConfig().getConfigurationSection(o.getName() + ".commands.leader").getKeys(false) != null){
			
			for (String path : getRewardConfig().getConfigurationSection(o.getName() + ".commands.leader").getKeys(false)){
				String path2 = path;
				// Appending ".0" turns key "30" into "30.0", which matches the string of a whole
				// double. At minute 60, keys 60, 30, 20, 15, 12, 10, 6 and 5 all match (60 divided
				// by 1, 2, 3, 4, 5, 6, 10 and 12). A key written with its own decimal, such as
				// "7.5", becomes "7.5.0" and never matches.
				path = path + ".0";
				if (path.equals(minutes + "") ||
					path.equals((minutes / 2) + "") ||
					path.equals((minutes / 3) + "") ||
					path.equals((minutes / 4) + "") ||
					path.equals((minutes / 5) + "") ||
					path.equals((minutes / 6) + "") ||
					path.equals((minutes / 7) + "") ||
					path.equals((minutes / 8) + "") ||
					path.equals((minutes / 9) + "") ||
					path.equals((minutes / 10) + "") ||
					path.equals((minutes / 11) + "") ||
					path.equals((minutes / 12) + "")){
					// One dispatch per matching key. %player% becomes the faction admin's name and
					// %faction% the faction tag, and path2 keeps the key before ".0" was added so
					// the command string is found.
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), getRewardConfig().getString(o.getName() + ".commands.leader." + path2).replace("%player%", o.getControlling().getFPlayerAdmin().getName()).replace("%faction%", o.getControlling().getTag()));
				}
			}
		}
		
		if (getRewardConfig().getConfigurationSection(o.getName() + ".commands.members") != null && getRewardConfig().getConfigurationSection(o.getName() + ".commands.members").getKeys(false) != null){
			for (String path : getRewardConfig().getConfigurationSection(o.getName() + ".commands.members").getKeys(false)){
				String path2 = path;
				path = path + ".0";
				// Same multiple-of-minute match as the leader section.
				if (path.equals(minutes + "") ||
					path.equals((minutes / 2) + "") ||
					path.equals((minutes / 3) + "") ||
					path.equals((minutes / 4) + "") ||
					path.equals((minutes / 5) + "") ||
					path.equals((minutes / 6) + "") ||
					path.equals((minutes / 7) + "") ||
					path.equals((minutes / 8) + "") ||
					path.equals((minutes / 9) + "") ||
					path.equals((minutes / 10) + "") ||
					path.equals((minutes / 11) + "") ||
					path.equals((minutes / 12) + "")){
					// The member command runs once for each member of the controlling faction.
					// Only %player% is replaced here.
					for (FPlayer fp : o.getControlling().getFPlayers()){
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), getRewardConfig().getString(o.getName() + ".commands.members." + path2).replace("%player%", fp.getName()));
					}
				}
			}
		}
	}
	
	/**
	 * Scans the whole list without stopping early and returns true if any outpost reports this
	 * faction as controller.
	 */
	public boolean isFactionControllingAnOutpost(Faction f){
		
		boolean is = false;
		
		for (Outpost o : getOutposts()){
			if (o.isControlling(f)){
				is = true;
			}
		}
		
		return is;
	}
	
	/**
	 * Returns the first outpost, in list order, whose controller equals the faction, or null if
	 * there is none. The first check repeats the scan only to return null early.
	 */
	public Outpost getFactionsControlledOutpost(Faction f){
		if (isFactionControllingAnOutpost(f)){
			for (Outpost o : getOutposts()){
				if (o.getControlling() != null){
					if (o.getControlling().equals(f)){
						return o;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Upper-cases only the first character. An empty string throws StringIndexOutOfBoundsException
	 * from substring.
	 */
	public String capFirstLetter(String s){
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}
	
	/**
	 * Same unit breakdown as calcShortTime, with long unit words. Units keep their plural form, so
	 * 90061 gives "1 Days, 1 Hours, 1 Minutes, 1 Seconds".
	 */
	public String calcTime(int seconds){
		int days = 0;
		int hours = 0;
		int minutes = 0;
		
		if (seconds >= 86400){
			days = seconds / 86400;
			seconds = seconds - (days * 86400);
		}
		
		if (seconds >= 3600){
			hours = seconds / 3600;
			seconds = seconds - (hours * 3600);
		}
		
		if (seconds >= 60){
			minutes = seconds / 60;
			seconds = seconds - (minutes * 60);
		}
		
		String time = "";
		
		if (days == 0){
			if (hours == 0){
				if (minutes == 0){
					time = seconds + " Seconds"; //6 Seconds
				}else{
					time = minutes + " Minutes, " + seconds + " Seconds"; //5 Minutes, 6 Seconds
				}
			}else{
				time = hours + " Hours, " + minutes + " Minutes, " + seconds + " Seconds"; //3 Hours, 5 Minutes, 6 Seconds
			}
		}else{
			time = days + " Days, " + hours + " Hours, " + minutes + " Minutes, " + seconds + " Seconds"; //1 Days, 21 Hours, 8 Minutes, 38 Seconds
		}
		
		return time;
		
	}
	
	/**
	 * Gain per call is capvalues.add plus capvalues.addmult times the player count, with the count
	 * capped at capvalues.max. Example: add 1.0, addmult 0.5, max 4 and 6 players give 1.0 + 0.5 *
	 * 4 = 3.0. Nothing here keeps the result within 0 to 100.
	 */
	public void addCapturePercent(Outpost o, int playersin){
		
		double n = getConfig().getDouble("capvalues.add");
		
		if (playersin >= getConfig().getInt("capvalues.max")){
			n = n + (getConfig().getDouble("capvalues.addmult") * getConfig().getInt("capvalues.max"));
		}else{
			n = n + (getConfig().getDouble("capvalues.addmult") * playersin);
		}
		
		o.setCapPercent(o.getCapPercent() + n);
	}
	
	/**
	 * Mirror of addCapturePercent using capvalues.remove and removemult, with the same cap on
	 * players. The amount is subtracted, and no floor is applied here.
	 */
	public void removeCapturePercent(Outpost o, int playersin){
		
		double n = getConfig().getDouble("capvalues.remove");
		
		if (playersin >= getConfig().getInt("capvalues.max")){
			n = n + (getConfig().getDouble("capvalues.removemult") * getConfig().getInt("capvalues.max"));
		}else{
			n = n + (getConfig().getDouble("capvalues.removemult") * playersin);
		}
		
		o.setCapPercent(o.getCapPercent() - n);
	}
	
	public String colorString(String s){
		return ChatColor.translateAlternateColorCodes('&', s);
	}
	
	/**
	 * Colors each entry in place and returns the same list object, so the caller's list is changed
	 * too.
	 */
	public List<String> colorList(List <String> l){
		for (int i = 0; i < l.size(); i++){
			l.set(i, colorString(l.get(i)));
		}
		
		return l;
	}
	
	public void setOutposts(ArrayList<Outpost> outpostlist){
		this.outposts = outpostlist;
		
	}
	
	/**
	 * Builds a new sidebar scoreboard on every call, so each player shown it gets a separate
	 * snapshot of the outpost's state.
	 */
	public Scoreboard getOutpostsScoreboard(Outpost o) {
		
		ScoreboardManager m = Bukkit.getScoreboardManager();
        Scoreboard s = m.getNewScoreboard();

        Objective ob = s.registerNewObjective("Outpost", "outpostlines");
        // The title takes the outpost's configured color and its name with the first letter
        // capitalized, then & color codes are translated.
        ob.setDisplayName(ChatColor.translateAlternateColorCodes('&', getScoreboardConfig().getString("name").replace("%color%", getOutpostConfig().getString(o.getName() + ".color")).replace("%name%", o.getName().substring(0, 1).toUpperCase() + o.getName().substring(1))));
        ob.setDisplaySlot(DisplaySlot.SIDEBAR);

        List<String> scoreboard = getScoreboardConfig().getStringList("format");
        Score sc;
        
        for (int i = 1; i <= scoreboard.size(); i++){
        	sc = ob.getScore(colorString(scoreboard.get(scoreboard.size() - i).replace("%color%", getOutpostConfig().getString(o.getName() + ".color")).replace("%attacking%", this.showFactionTag(o.getAttacking())).replace("%controlling%", this.showFactionTag(o.getControlling())).replace("%percentage%", roundOneDecimal(o.getCapPercent()) + "").replace("%status%", o.getStatusToString()).replace("%limits%", getOutpostConfig().getString(o.getName() + ".limits.limits"))));
        	sc.setScore(i);
        }
        
        return s;
        
	}
	
	/**
	 * Hiding gives the player a new empty scoreboard instead of restoring an earlier one.
	 */
	public void showPlayerScoreboard(Outpost o, Player p, boolean show){
		if (show){
			p.setScoreboard(getOutpostsScoreboard(o));
		}else{
			p.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
		}
	}
	
	/**
	 * Checks both locations and their worlds, sending an error message and returning when any is
	 * null, before any teleport is tried.
	 */
	public void teleportToOutpost(Player p, Outpost o){
		
		if (o.getControllerLocation() == null || o.getLocation() == null){
			p.sendMessage(ChatColor.RED + "Error: Outpost Location is NULL!");
			return;
		}
		
		if (o.getControllerLocation().getWorld() == null){
			p.sendMessage(ChatColor.RED + "Error: Outpost World is NULL!");
			p.sendMessage(ChatColor.RED + "Configged World: " + getOutpostConfig().getString(o.getName() + ".world"));
			p.sendMessage(ChatColor.RED + "Null World: " + o.getControllerLocation().getWorld());
			return;
		}
		
		if (o.getLocation().getWorld() == null){
			p.sendMessage(ChatColor.RED + "Error: Outpost World is NULL!");
			p.sendMessage(ChatColor.RED + "Configged World: " + getOutpostConfig().getString(o.getName() + ".world"));
			p.sendMessage(ChatColor.RED + "Null World: " + o.getLocation().getWorld());
			return;
		}
		
		// Members of the controlling faction go to the controller location, everyone else to the
		// main outpost location. The lookup needs an FPlayer for the player.
		if (o.isControlling(FPlayers.getInstance().getByPlayer(p).getFaction())){
			p.teleport(o.getControllerLocation());
		}else{
			p.teleport(o.getLocation());
		}
		
	}
	
	public ArrayList<Outpost> getOutposts(){
		return this.outposts;
	}
	
	/**
	 * Case-insensitive match on name, and the first match in list order wins. Returns null if no
	 * outpost matches.
	 */
	public Outpost getOutpostByName(String outpostname){
		for (Outpost o : getOutposts()){
			if (o.getName().equalsIgnoreCase(outpostname)){
				return o;
			}
		}
		return null;
	}
	
	/**
	 * The material name from wand.item is upper-cased so a lower-case entry in the config still
	 * resolves. The lore is colored in place before it is set.
	 */
	public void giveOutpostWand(Player p){
		
		ItemStack wand = new ItemStack(Material.getMaterial(getConfig().getString("wand.item").toUpperCase()));
		ItemMeta wandMeta = wand.getItemMeta();
		List<String> wandLore = getConfig().getStringList("wand.lore");
		wandMeta.setDisplayName(this.colorString(getConfig().getString("wand.name")));
		wandMeta.setLore(this.colorList(wandLore));
		wand.setItemMeta(wandMeta);
		
		p.getInventory().addItem(wand);
		p.updateInventory();
    	
	}
	
	/**
	 * Spawns a random number of guardians, from minamount to maxamount inclusive, for one outpost.
	 * All of them use the same configured type, name, health and gear.
	 */
	public void spawnOutpostGuardians(final Outpost o){
		
		// With no players in the outpost, nothing spawns and no message is sent.
		if (o.getPlayers().size() == 0){
			return;
		}
		
		// A maxamount of 0 turns guardians off for this outpost.
		if (getGuardianConfig().getInt(o.getName() + ".maxamount") == 0){
			return;
		}
		
		int amount = this.getRandomInt(getGuardianConfig().getInt(o.getName() + ".minamount"), getGuardianConfig().getInt(o.getName() + ".maxamount"));
		
		for (Player p : o.getPlayers()){
			p.sendMessage(colorString(getMessageConfig().getString("guardianspawn")));
		}
		
		// armor stays null when gear is disabled, so spawned mobs keep their default armor. The
		// weapon is still built and handed to them, only without enchantment.
		ItemStack[] armor = null;
		String type = getGuardianConfig().getString(o.getName() + ".type");
		ItemStack weapon = new ItemStack(Material.getMaterial(getGuardianConfig().getString(o.getName() + ".gear.weapon.item").toUpperCase()));
    	
    	if (getGuardianConfig().getBoolean(o.getName() + ".gear.enabled")){
    		  
        	// An enchant level of 0 means no enchantment. addUnsafeEnchantment allows levels above
        	// the vanilla cap.
        	if (getGuardianConfig().getInt(o.getName() + ".gear.weapon.sharpness") != 0){
        		weapon.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, getGuardianConfig().getInt(o.getName() + ".gear.weapon.sharpness"));
        	}
        	
        	ItemStack helmet = new ItemStack(Material.getMaterial(getGuardianConfig().getString(o.getName() + ".gear.helmet.item").toUpperCase()));
        	
        	if (getGuardianConfig().getInt(o.getName() + ".gear.helmet.protection") != 0){
        		helmet.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, getGuardianConfig().getInt(o.getName() + ".gear.helmet.protection"));
        	}
        	
        	ItemStack chestplate = new ItemStack(Material.getMaterial(getGuardianConfig().getString(o.getName() + ".gear.chestplate.item").toUpperCase()));
        	
        	if (getGuardianConfig().getInt(o.getName() + ".gear.chestplate.protection") != 0){
        		chestplate.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, getGuardianConfig().getInt(o.getName() + ".gear.chestplate.protection"));
        	}
        	
        	ItemStack leggings = new ItemStack(Material.getMaterial(getGuardianConfig().getString(o.getName() + ".gear.leggings.item").toUpperCase()));
        	
        	if (getGuardianConfig().getInt(o.getName() + ".gear.leggings.protection") != 0){
        		leggings.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, getGuardianConfig().getInt(o.getName() + ".gear.leggings.protection"));
        	}
        	
        	ItemStack boots = new ItemStack(Material.getMaterial(getGuardianConfig().getString(o.getName() + ".gear.boots.item").toUpperCase()));
        	
        	if (getGuardianConfig().getInt(o.getName() + ".gear.boots.protection") != 0){
        		boots.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, getGuardianConfig().getInt(o.getName() + ".gear.boots.protection"));
        	}
        	
    		// Bukkit's setArmorContents takes boots first and helmet last, which is the order used
    		// here.
    		armor = new ItemStack[] { boots, leggings, chestplate, helmet };
    		
    	}
    	
		// An unrecognized type spawns nothing, though players have already been sent the spawn
		// message.
		if (type.equalsIgnoreCase("zombie")){
			for (int i = 0; i < amount; i++){
				// Guardian i spawns at guardian location i, so the outpost needs at least as many
				// guardian locations as the amount drawn, up to maxamount.
				Zombie z = (Zombie) o.getWorld().spawnEntity(o.getGuardianLocations().get(i), EntityType.ZOMBIE);
				z.setBaby(getGuardianConfig().getBoolean(o.getName() + ".baby"));
				z.setCustomName(colorString(getGuardianConfig().getString(o.getName() + ".name")));
				z.setCustomNameVisible(true);
				// Max health is raised before health is set, because Bukkit rejects a health value
				// above the current maximum.
				z.setMaxHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
			}
		}else if (type.equalsIgnoreCase("skeleton") || type.equalsIgnoreCase("wither_skeleton")){
			for (int i = 0; i < amount; i++){
				Skeleton z = (Skeleton) o.getWorld().spawnEntity(o.getGuardianLocations().get(i), EntityType.SKELETON);
				// The same branch serves both skeleton types. The exact type string picks NORMAL
				// or WITHER.
				if (type.equalsIgnoreCase("skeleton")){z.setSkeletonType(SkeletonType.NORMAL);}else{z.setSkeletonType(SkeletonType.WITHER);}
				z.setCustomName(colorString(getGuardianConfig().getString(o.getName() + ".name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
			}
		}else if (type.equalsIgnoreCase("enderman")){
			for (int i = 0; i < amount; i++){
				Enderman z = (Enderman) o.getWorld().spawnEntity(o.getGuardianLocations().get(i), EntityType.ENDERMAN);
				z.setCustomName(colorString(getGuardianConfig().getString(o.getName() + ".name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
			}
		}else if (type.equalsIgnoreCase("pig_zombie")){
			for (int i = 0; i < amount; i++){
				PigZombie z = (PigZombie) o.getWorld().spawnEntity(o.getGuardianLocations().get(i), EntityType.PIG_ZOMBIE);
				z.setBaby(getGuardianConfig().getBoolean(o.getName() + ".baby"));
				z.setCustomName(colorString(getGuardianConfig().getString(o.getName() + ".name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
			}
		}else if (type.equalsIgnoreCase("spider")){
			for (int i = 0; i < amount; i++){
				Spider z = (Spider) o.getWorld().spawnEntity(o.getGuardianLocations().get(i), EntityType.SPIDER);
				z.setCustomName(colorString(getGuardianConfig().getString(o.getName() + ".name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
			}
		}else if (type.equalsIgnoreCase("cave_spider")){
			for (int i = 0; i < amount; i++){
				CaveSpider z = (CaveSpider) o.getWorld().spawnEntity(o.getGuardianLocations().get(i), EntityType.CAVE_SPIDER);
				z.setCustomName(colorString(getGuardianConfig().getString(o.getName() + ".name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setHealth(getGuardianConfig().getDouble(o.getName() + ".health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
			}
		}
	}

	/**
	 * Spawns one boss at the outpost's boss location using the boss.* settings, broadcasts the
	 * bossspawn lines, and can start a repeating minion task.
	 */
	public void spawnOutpostBoss(Outpost o){
		// Only outposts named in boss.outposts get a boss.
		if (!getGuardianConfig().getStringList("boss.outposts").contains(o.getName())){
			return;
		}
		
		// With nobody online, nothing spawns and no broadcast is sent.
		if (Bukkit.getOnlinePlayers().size() == 0){
			return;
		}
		
		// Each configured line becomes a separate colored broadcast.
		List<String> msg = getMessageConfig().getStringList("bossspawn");
		
		for (int i = 0; i < msg.size(); i++){
			Bukkit.broadcastMessage(colorString(msg.get(i)));
		}
		
		ItemStack[] armor = null;
		String type = getGuardianConfig().getString("boss.type");
		ItemStack weapon = new ItemStack(Material.getMaterial(getGuardianConfig().getString("boss.gear.weapon.item").toUpperCase()));
    	
    	// Same gear building as the guardians, read from the boss.gear section.
    	if (getGuardianConfig().getBoolean("boss.gear.enabled")){
    		  
        	if (getGuardianConfig().getInt("boss.gear.weapon.sharpness") != 0){
        		weapon.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, getGuardianConfig().getInt("boss.gear.weapon.sharpness"));
        	}
        	
        	ItemStack helmet = new ItemStack(Material.getMaterial(getGuardianConfig().getString("boss.gear.helmet.item").toUpperCase()));
        	
        	if (getGuardianConfig().getInt("boss.gear.helmet.protection") != 0){
        		helmet.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, getGuardianConfig().getInt("boss.gear.helmet.protection"));
        	}
        	
        	ItemStack chestplate = new ItemStack(Material.getMaterial(getGuardianConfig().getString("boss.gear.chestplate.item").toUpperCase()));
        	
        	if (getGuardianConfig().getInt("boss.gear.chestplate.protection") != 0){
        		chestplate.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, getGuardianConfig().getInt("boss.gear.chestplate.protection"));
        	}
        	
        	ItemStack leggings = new ItemStack(Material.getMaterial(getGuardianConfig().getString("boss.gear.leggings.item").toUpperCase()));
        	
        	if (getGuardianConfig().getInt("boss.gear.leggings.protection") != 0){
        		leggings.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, getGuardianConfig().getInt("boss.gear.leggings.protection"));
        	}
        	
        	ItemStack boots = new ItemStack(Material.getMaterial(getGuardianConfig().getString("boss.gear.boots.item").toUpperCase()));
        	
        	if (getGuardianConfig().getInt("boss.gear.boots.protection") != 0){
        		boots.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, getGuardianConfig().getInt("boss.gear.boots.protection"));
        	}
        	
    		armor = new ItemStack[] { boots, leggings, chestplate, helmet };
    		
    	}
		
    	// boss is filled by whichever type branch matches, so the minion task can follow the
    	// spawned entity.
    	LivingEntity boss = null;
    	
		if (type.equalsIgnoreCase("zombie")){
				Zombie z = (Zombie) o.getWorld().spawnEntity(o.getBossLocation(), EntityType.ZOMBIE);
				z.setBaby(getGuardianConfig().getBoolean("boss.baby"));
				z.setCustomName(colorString(getGuardianConfig().getString("boss.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
				boss = z;
		}else if (type.equalsIgnoreCase("skeleton") || type.equalsIgnoreCase("wither_skeleton")){
				Skeleton z = (Skeleton) o.getWorld().spawnEntity(o.getBossLocation(), EntityType.SKELETON);
				if (type.equalsIgnoreCase("skeleton")){z.setSkeletonType(SkeletonType.NORMAL);}else{z.setSkeletonType(SkeletonType.WITHER);}
				z.setCustomName(colorString(getGuardianConfig().getString("boss.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
				boss = z;
		}else if (type.equalsIgnoreCase("enderman")){
				Enderman z = (Enderman) o.getWorld().spawnEntity(o.getBossLocation(), EntityType.ENDERMAN);
				z.setCustomName(colorString(getGuardianConfig().getString("boss.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
				boss = z;
		}else if (type.equalsIgnoreCase("pig_zombie")){
				PigZombie z = (PigZombie) o.getWorld().spawnEntity(o.getBossLocation(), EntityType.PIG_ZOMBIE);
				z.setBaby(getGuardianConfig().getBoolean("boss.baby"));
				z.setCustomName(colorString(getGuardianConfig().getString("boss.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
				boss = z;
		}else if (type.equalsIgnoreCase("spider")){
				Spider z = (Spider) o.getWorld().spawnEntity(o.getBossLocation(), EntityType.SPIDER);
				z.setCustomName(colorString(getGuardianConfig().getString("boss.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
				boss = z;
		}else if (type.equalsIgnoreCase("cave_spider")){
				CaveSpider z = (CaveSpider) o.getWorld().spawnEntity(o.getBossLocation(), EntityType.CAVE_SPIDER);
				z.setCustomName(colorString(getGuardianConfig().getString("boss.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.health"));
				z.setCanPickupItems(false);
				if (armor != null){z.getEquipment().setArmorContents(armor);}
				z.getEquipment().setItemInHand(weapon);
				boss = z;
		}
		
		// A final copy lets the anonymous Runnable read the boss reference.
		final LivingEntity fboss = boss;
		
		if (getGuardianConfig().getBoolean("boss.minions.enabled")){
			// Repeats with delay 0 and a period of spawntime * 20 ticks, at 20 ticks per second,
			// so a spawntime of 30 runs every 600 ticks. Minions appear at the boss's current
			// location, and only while the outpost has players. The id goes into miid for
			// getBossMinionsTaskId.
			miid = Bukkit.getScheduler().scheduleSyncRepeatingTask(AceOutposts.getInstance(), new Runnable(){
				@Override
				public void run(){
					if (o.getPlayers().size() != 0){
						spawnBossMinions(fboss.getLocation());
					}
				}
			}, 0, getGuardianConfig().getInt("boss.minions.spawntime") * 20);
		}
	}
	
	/**
	 * Spawns boss.minions.amount mobs of one type at the given location. Unlike guardians and the
	 * boss, minions get no gear. The amount is re-read from config on every loop check.
	 */
	public void spawnBossMinions(Location o){
		
		String type = getGuardianConfig().getString("boss.minions.type");
		
		if (type.equalsIgnoreCase("zombie")){
			for (int i = 0; i < getGuardianConfig().getInt("boss.minions.amount"); i++){
				Zombie z = (Zombie) o.getWorld().spawnEntity(o, EntityType.ZOMBIE);
				z.setBaby(getGuardianConfig().getBoolean("boss.minions.baby"));
				z.setCustomName(colorString(getGuardianConfig().getString("boss.minions.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setCanPickupItems(false);
			}
		}else if (type.equalsIgnoreCase("skeleton") || type.equalsIgnoreCase("wither_skeleton")){
			for (int i = 0; i < getGuardianConfig().getInt("boss.minions.amount"); i++){
				Skeleton z = (Skeleton) o.getWorld().spawnEntity(o, EntityType.SKELETON);
				if (type.equalsIgnoreCase("skeleton")){z.setSkeletonType(SkeletonType.NORMAL);}else{z.setSkeletonType(SkeletonType.WITHER);}
				z.setCustomName(colorString(getGuardianConfig().getString("boss.minions.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setCanPickupItems(false);
			}
		}else if (type.equalsIgnoreCase("enderman")){
			for (int i = 0; i < getGuardianConfig().getInt("boss.minions.amount"); i++){
				Enderman z = (Enderman) o.getWorld().spawnEntity(o, EntityType.ENDERMAN);
				z.setCustomName(colorString(getGuardianConfig().getString("boss.minions.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setCanPickupItems(false);
			}
		}else if (type.equalsIgnoreCase("pig_zombie")){
			for (int i = 0; i < getGuardianConfig().getInt("boss.minions.amount"); i++){
				PigZombie z = (PigZombie) o.getWorld().spawnEntity(o, EntityType.PIG_ZOMBIE);
				z.setBaby(getGuardianConfig().getBoolean("boss.minions.baby"));
				z.setCustomName(colorString(getGuardianConfig().getString("boss.minions.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setCanPickupItems(false);
			}
		}else if (type.equalsIgnoreCase("spider")){
			for (int i = 0; i < getGuardianConfig().getInt("boss.minions.amount"); i++){
				Spider z = (Spider) o.getWorld().spawnEntity(o, EntityType.SPIDER);
				z.setCustomName(colorString(getGuardianConfig().getString("boss.minions.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setCanPickupItems(false);
			}
		}else if (type.equalsIgnoreCase("cave_spider")){
			for (int i = 0; i < getGuardianConfig().getInt("boss.minions.amount"); i++){
				CaveSpider z = (CaveSpider) o.getWorld().spawnEntity(o, EntityType.CAVE_SPIDER);
				z.setCustomName(colorString(getGuardianConfig().getString("boss.minions.name")));
				z.setCustomNameVisible(true);
				z.setMaxHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setHealth(getGuardianConfig().getDouble("boss.minions.health"));
				z.setCanPickupItems(false);
			}
		}
	}
	
	/**
	 * Re-reads every YAML file and the main config from disk. The outpost list and running tasks
	 * are left as they are.
	 */
	public void reloadPlugin(){
		this.reloadMessageConfig();
		this.reloadOutpostConfig();
		this.reloadDataFile();
		this.reloadGuardianConfig();
		this.reloadRewardConfig();
		this.reloadScoreboardConfig();
		this.reloadConfig();
	}
	
	/**
	 * Returns the id stored by activateBossTask, or 0 before it has run.
	 */
	public int getBossTaskId(){
		return bid;
	}
	
	/**
	 * Each activate method creates its listener and stores the id returned by activateListener, so
	 * the matching getter can return it later.
	 */
	public void activateBossTask(){
		bid = new OutpostBoss().activateListener();
	}
	
	public int getBossMinionsTaskId(){
		return miid;
	}
	
	public int getMessagesTaskId(){
		return mid;
	}
	
	public void activateMessagesTask(){
		mid = new Messages().activateListener();
	}
	
	public int getGuardiansTaskId(){
		return gid;
	}
	
	public void activateGuardiansTask(){
		gid = new Guardians().activateListener();
	}
	
	public int getScoreboardsTaskId(){
		return sid;
	}
	
	public void activateScoreboardsTask(){
		sid = new Scoreboards().activateListener();
	}
	
	public int getOutpostsTaskId(){
		return oid;
	}
	
	public void activateOutpostsTask(){
		oid = new Outposts().activateListener();
	}
	
	public int getCapturesTaskId(){
		return cid;
	}
	
	public void activateCapturesTask(){
		this.cid = new Captures().activateListener();
	}
	
	public int getControlTimerTaskId(){
		return this.ctid;
	}
	
	public void activateControlTimerTask(){
		this.ctid = new ControlTimer().activateListener();
	}
	
	public int getPotionRewardsTaskId(){
		return pid;
	}
	
	public void activatePotionRewardsTask() {
		this.pid = new PotionRewards().activateListener();
	}
	
	public int getCommandRewardsTaskId(){
		return crid;
	}
	
	public void activateCommandRewardsTask(){
		this.crid = new CommandRewards().activateListener();
	}
	
	/**
	 * Outpost names come from the main config's outpostlist key.
	 */
	public List<String> getOutpostList(){
		return getConfig().getStringList("outpostlist");
	}
	
	/**
	 * Returns a value from minint to maxint inclusive. Example: 2 and 5 give nextInt(4), so 0..3,
	 * plus 2, so 2..5. If maxint is less than minint, the bound is not positive and Random throws
	 * IllegalArgumentException.
	 */
	public int getRandomInt(int minint, int maxint){
		
		Random random = new Random();
		
		return random.nextInt(maxint - minint + 1) + minint;
	}
	
	/**
	 * Formats to at most one decimal, then parses back. Locale.ROOT keeps '.' as the decimal
	 * separator so parseDouble accepts it. DecimalFormat rounds half-even by default, so 45.67
	 * gives 45.7 and 50.0 gives 50.0.
	 */
	public double roundOneDecimal(double d){
       DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
       return Double.parseDouble(df.format(d));
	}
	
	public PluginLogger getPluginLogger(){
		return this.logger;
	}
	
	/**
	 * A null faction is shown with the nofactionname text from the main config.
	 */
	public String showFactionTag(Faction f){
		if (f != null){
			return f.getTag();
		}else{
			return getConfig().getString("nofactionname");
		}
	}
	
	/**
	 * Builds a chest GUI of gui.slots size and places one item per enabled outpost. Each outpost's
	 * item, data, name, lore and slot come from gui.format.<outpostName>.
	 */
	public void openOutpostGui(Player p){
		
		Inventory inv = Bukkit.createInventory(null, getConfig().getInt("gui.slots"), this.colorString(getConfig().getString("gui.title"))); 
		
		for (Outpost o : this.getOutposts()){
			if (o.isEnabled()){
				List<String> lore = getConfig().getStringList("gui.format." + o.getName() + ".lore");
				
				for (int i = 0; i < lore.size(); i++){
					// Placeholders are filled with live values: capture percent rounded by
					// roundOneDecimal and controlled time in the short form from calcShortTime.
					lore.set(i, lore.get(i).replace("%status%", o.getStatusToString()).replace("%percentage%", roundOneDecimal(o.getCapPercent()) + "").replace("%controlling%", showFactionTag(o.getControlling())).replace("%attacking%", showFactionTag(o.getAttacking())).replace("%timecontrolled%", calcShortTime(o.getTimeControlled())));
				}
				
				insertItemToGui(inv, getConfig().getString("gui.format." + o.getName() + ".item").toUpperCase(), getConfig().getInt("gui.format." + o.getName() + ".data"), getConfig().getString("gui.format." + o.getName() + ".name"), lore, getConfig().getInt("gui.format." + o.getName() + ".slot"), 1);
			}
		}
		
		p.openInventory(inv);

	}
	
	/**
	 * Creates the item with data as its short damage value, colors the lore in place, and puts it
	 * into the slot. A later item with the same slot replaces the earlier one.
	 */
	private void insertItemToGui(Inventory inv, String item, int data, String name, List<String> lore, int slot, int amount){ 
		
		ItemStack items = new ItemStack(Material.getMaterial(item), amount, (short) data);
		
		ItemMeta itemsMeta = items.getItemMeta();
		
		for(int i = 0; i < lore.size(); i++){
			lore.set(i, ChatColor.translateAlternateColorCodes('&', lore.get(i)));
		}
		
		itemsMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
		itemsMeta.setLore(lore);
		items.setItemMeta(itemsMeta);
		
		inv.setItem(slot, items); 
		
	}    
	
	/**
	 * Copies the bundled messages.yml only when no copy exists on disk, then loads it. A file the
	 * user has edited is never overwritten here.
	 */
	public void saveDefaultMessageConfig() {
		if (!msgfile.exists()) {
			saveResource("messages.yml", false);
		}
		reloadMessageConfig();
	}
	
	/**
	 * Same pattern as saveDefaultMessageConfig, for scoreboards.yml.
	 */
	public void saveDefaultScoreboardConfig() {
		if (!scorefile.exists()) {
			saveResource("scoreboards.yml", false);
		}
		reloadScoreboardConfig();
	}
	
	/**
	 * Same pattern, for outposts.yml.
	 */
	public void saveDefaultOutpostConfig() {
		if (!outpostfile.exists()) {
			saveResource("outposts.yml", false);
		}
		reloadOutpostConfig();
	}
	
	/**
	 * Same pattern, for rewards.yml.
	 */
	public void saveDefaultRewardConfig() {
		if (!rewardfile.exists()) {
			saveResource("rewards.yml", false);
		}
		reloadRewardConfig();
	}
	
	/**
	 * Same pattern, for guardians.yml.
	 */
	public void saveDefaultGuardianConfig() {
		if (!guardfile.exists()) {
			saveResource("guardians.yml", false);
		}
		reloadGuardianConfig();
	}
	
	/**
	 * Points each File at the plugin's data folder and creates the logger. Must run before the
	 * saveDefault and reload methods, which use these fields.
	 */
	public void initVars(){
		msgfile = new File(AceOutposts.getInstance().getDataFolder(), "messages.yml");
		scorefile = new File(AceOutposts.getInstance().getDataFolder(), "scoreboards.yml");
		outpostfile = new File(AceOutposts.getInstance().getDataFolder(), "outposts.yml");
		rewardfile = new File(AceOutposts.getInstance().getDataFolder(), "rewards.yml");
		guardfile = new File(AceOutposts.getInstance().getDataFolder(), "guardians.yml");
		
		logger = new PluginLogger(AceOutposts.getInstance());
	}
	
    /**
     * Copies a resource from the plugin jar into the data folder, creating any subfolders first.
     * It throws if the path is empty or the resource is not in the jar.
     */
    private void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.equals("")) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }

        // Backslashes become '/' so a Windows-style path still resolves inside the jar.
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found inside file");
        }

        File outFile = new File(AceOutposts.getInstance().getDataFolder(), resourcePath);
        // The folder is the part before the last '/'. For "messages.yml", lastIndex is -1, so
        // substring(0, 0) is "" and the folder is the data folder itself.
        int lastIndex = resourcePath.lastIndexOf('/');
        File outDir = new File(AceOutposts.getInstance().getDataFolder(), resourcePath.substring(0, lastIndex >= 0 ? lastIndex : 0));

        if (!outDir.exists()) {
            outDir.mkdirs();
        }

        try {
            // Copies in 1024-byte chunks until read returns -1. An existing file is kept unless
            // replace is true, and that case only logs a warning.
            if (!outFile.exists() || replace) {
                OutputStream out = new FileOutputStream(outFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                in.close();
            }
            else {
                logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
            }
        }
        catch (IOException ex) {
        	logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }
	
    /**
     * Looks the file up through the plugin's class loader. It returns null when the resource is
     * absent or opening it fails, instead of throwing.
     */
    private InputStream getResource(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }

        try {
            URL url = getClassLoader().getResource(filename);

            if (url == null) {
                return null;
            }

            URLConnection connection = url.openConnection();
            // Disabling caches makes each call open a new stream instead of reusing a cached
            // connection to the jar.
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
	
	/**
	 * Loads messages.yml from disk, then attaches the jar's copy as defaults, so any key missing
	 * on disk falls back to the bundled value. Without a bundled copy, there are no defaults.
	 */
	public void reloadMessageConfig() {
		 msg = YamlConfiguration.loadConfiguration(msgfile);

		    // Look for defaults in the jar
		    InputStream defConfigStream = getResource("messages.yml");
		    if (defConfigStream == null) {
		        return;
		    }
		    
		    Reader reader = null;
		    
		    // The UTF-8 Charsets constant comes from one of two packages, picked by whether the
		    // server version string contains "1.7". Both give a UTF-8 reader.
		    if (AceOutposts.getInstance().getServer().getVersion().contains("1.7")){
		    	reader = new InputStreamReader(defConfigStream, Charsets.UTF_8);
		    }else{
		    	reader = new InputStreamReader(defConfigStream, org.apache.commons.io.Charsets.UTF_8);
		    }
		    msg.setDefaults(YamlConfiguration.loadConfiguration(reader));
		    
	}
	
	/**
	 * Same disk-plus-jar-defaults loading as reloadMessageConfig, for scoreboards.yml.
	 */
	public void reloadScoreboardConfig() {
		score = YamlConfiguration.loadConfiguration(scorefile);

		    // Look for defaults in the jar
		    InputStream defConfigStream = getResource("scoreboards.yml");
		    if (defConfigStream == null) {
		        return;
		    }
		    
		    Reader reader = null;
		    
		    if (AceOutposts.getInstance().getServer().getVersion().contains("1.7")){
		    	reader = new InputStreamReader(defConfigStream, Charsets.UTF_8);
		    }else{
		    	reader = new InputStreamReader(defConfigStream, org.apache.commons.io.Charsets.UTF_8);
		    }
		    score.setDefaults(YamlConfiguration.loadConfiguration(reader));
		    
	}
	
	/**
	 * Same loading, for outposts.yml.
	 */
	public void reloadOutpostConfig() {
		outpost = YamlConfiguration.loadConfiguration(outpostfile);

		    // Look for defaults in the jar
		    InputStream defConfigStream = getResource("outposts.yml");
		    if (defConfigStream == null) {
		        return;
		    }
		    
		    Reader reader = null;
		    
		    if (AceOutposts.getInstance().getServer().getVersion().contains("1.7")){
		    	reader = new InputStreamReader(defConfigStream, Charsets.UTF_8);
		    }else{
		    	reader = new InputStreamReader(defConfigStream, org.apache.commons.io.Charsets.UTF_8);
		    }
		    outpost.setDefaults(YamlConfiguration.loadConfiguration(reader));
		    
	}
	
	/**
	 * Same loading, for rewards.yml.
	 */
	public void reloadRewardConfig() {
		reward = YamlConfiguration.loadConfiguration(rewardfile);

		    // Look for defaults in the jar
		    InputStream defConfigStream = getResource("rewards.yml");
		    if (defConfigStream == null) {
		        return;
		    }
		    
		    Reader reader = null;
		    
		    if (AceOutposts.getInstance().getServer().getVersion().contains("1.7")){
		    	reader = new InputStreamReader(defConfigStream, Charsets.UTF_8);
		    }else{
		    	reader = new InputStreamReader(defConfigStream, org.apache.commons.io.Charsets.UTF_8);
		    }
		    reward.setDefaults(YamlConfiguration.loadConfiguration(reader));
		    
	}
	
	/**
	 * Same loading, for guardians.yml.
	 */
	public void reloadGuardianConfig() {
		guard = YamlConfiguration.loadConfiguration(guardfile);

		    // Look for defaults in the jar
		    InputStream defConfigStream = getResource("guardians.yml");
		    if (defConfigStream == null) {
		        return;
		    }
		    
		    Reader reader = null;
		    
		    if (AceOutposts.getInstance().getServer().getVersion().contains("1.7")){
		    	reader = new InputStreamReader(defConfigStream, Charsets.UTF_8);
		    }else{
		    	reader = new InputStreamReader(defConfigStream, org.apache.commons.io.Charsets.UTF_8);
		    }
		    guard.setDefaults(YamlConfiguration.loadConfiguration(reader));
		    
	}
	
    /**
     * Writes the in-memory configuration back to its file. An IOException is logged at SEVERE and
     * not rethrown.
     */
    public void saveMessageConfig() {
        try {
            getMessageConfig().save(msgfile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + msgfile, ex);
        }
    }
    
    public void saveScoreboardConfig() {
        try {
            getScoreboardConfig().save(scorefile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + scorefile, ex);
        }
    }
    
    public void saveOutpostConfig() {
        try {
            getOutpostConfig().save(outpostfile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + outpostfile, ex);
        }
    }
    
    public void saveRewardConfig() {
        try {
            getRewardConfig().save(rewardfile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + rewardfile, ex);
        }
    }
    
    public void saveGuardianConfig() {
        try {
            getGuardianConfig().save(guardfile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + guardfile, ex);
        }
    }
	
    /**
     * Resources are read through the plugin's own class loader, so paths resolve inside the plugin
     * jar.
     */
    private final ClassLoader getClassLoader() {
		return AceOutposts.getInstance().getPluginClassLoader();
	}

	public FileConfiguration getMessageConfig() {
		return msg;
	}
	
	public FileConfiguration getScoreboardConfig() {
		return score;
	}
	
	public FileConfiguration getOutpostConfig() {
		return outpost;
	}
	
	public FileConfiguration getRewardConfig() {
		return reward;
	}
	
	public FileConfiguration getGuardianConfig() {
		return guard;
	}
    
	/**
	 * The main config.yml is handled by the plugin instance itself. These four methods only pass
	 * the call through.
	 */
	public void saveDefaultConfig() {
		AceOutposts.getInstance().saveDefaultConfig();
	}
	
    public void reloadConfig() {
    	AceOutposts.getInstance().reloadConfig();
    }

    public void saveConfig() {
        AceOutposts.getInstance().saveConfig();
    }
    
    public FileConfiguration getConfig() {
        return AceOutposts.getInstance().getConfig();
    }
    
	/**
	 * Creates an empty data.yml if it is missing but does not load it. reloadDataFile must run
	 * before getDataFile returns anything other than null.
	 */
	public void createDataFile(){
		datafile = new File(AceOutposts.getInstance().getDataFolder(), "data.yml");
		
		if (!datafile.exists()){
			try {
				datafile.createNewFile();
			} catch (IOException ex) {
				logger.log(Level.SEVERE, "Could not create data file", ex);
			}
		}
	}
	
	/**
	 * Writes the whole data configuration to data.yml and logs any IOException instead of
	 * throwing.
	 */
	public void saveDataFile(){
		
		try {
			data.save(datafile);
		} catch (final IOException ex) {
			logger.log(Level.SEVERE, "Could not save data file", ex);
		}
		
	}
	
	/**
	 * Replaces the data object with a new one read from data.yml. References obtained earlier keep
	 * pointing at the old object.
	 */
	public void reloadDataFile(){
		
		data = YamlConfiguration.loadConfiguration(datafile);
		
	}
	
	public FileConfiguration getDataFile(){
		return data;
	}
}
