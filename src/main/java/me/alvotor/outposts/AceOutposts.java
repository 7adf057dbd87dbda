/*
 * Bootstraps the outposts plugin and keeps outpost state across restarts. On enable it builds the
 * shared API and variables objects, wires up the command and event listeners, and writes default
 * configs. It then fills in missing per-outpost config sections and loads outpost state from the
 * data file once a Factions plugin is present. It also hooks the Vault economy and starts the
 * repeating tasks. On disable it writes each outpost's in-memory state back into the data file and
 * saves it, so loading in getData and writing in setData must use the same keys.
 */
package me.alvotor.outposts;

import com.massivecraft.factions.Factions;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.objects.Outpost;
import me.alvotor.outposts.api.objects.Status;
import me.alvotor.outposts.commands.OutpostCommands;
import me.alvotor.outposts.events.OutpostEntityEvents;
import me.alvotor.outposts.events.OutpostFactionEvents;
import me.alvotor.outposts.events.OutpostInventoryEvents;
import me.alvotor.outposts.events.OutpostMcmmoEvents;
import me.alvotor.outposts.events.OutpostOutpostEvents;
import me.alvotor.outposts.events.OutpostPlayerEvents;
import me.alvotor.outposts.events.OutpostProtectionEvents;
import me.alvotor.outposts.utils.OutpostVariables;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class AceOutposts extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared in onDisable, so getInstance returns null before
     * the plugin is enabled and after it is disabled.
     */
    private static AceOutposts instance;
    private OutpostAPI api;
    private OutpostVariables vars;

    /**
     * Stays null unless setupEconomy finds Vault enabled and a registered Economy provider, so
     * callers of getEconomy must handle null.
     */
    private Economy economy = null;

    @Override
    public void onEnable() {
        // Basic Initializations
        instance = this;
        // Both objects are created before any listener, command or config call, because everything
        // after this reaches them through getApi and getVars.
        api = new OutpostAPI();
        vars = new OutpostVariables();

        // Register Commands
        this.getCommand("outpost").setExecutor(new OutpostCommands());

        // Register Events
        this.getServer().getPluginManager().registerEvents(new OutpostInventoryEvents(), this);
        this.getServer().getPluginManager().registerEvents(new OutpostPlayerEvents(), this);
        this.getServer().getPluginManager().registerEvents(new OutpostEntityEvents(), this);
        this.getServer().getPluginManager().registerEvents(new OutpostFactionEvents(), this);
        this.getServer().getPluginManager().registerEvents(new OutpostMcmmoEvents(), this);
        this.getServer().getPluginManager().registerEvents(new OutpostProtectionEvents(), this);
        this.getServer().getPluginManager().registerEvents(new OutpostOutpostEvents(), this);

        // Configurations
        saveDefaultConfig();
        // Runs after saveDefaultConfig, so the main config file already exists before the other
        // default config files are written.
        getApi().initVars();
        getApi().saveDefaultMessageConfig();
        getApi().saveDefaultScoreboardConfig();
        getApi().saveDefaultOutpostConfig();
        getApi().saveDefaultRewardConfig();
        getApi().saveDefaultGuardianConfig();

        // Data File
        getApi().createDataFile();
        getApi().reloadDataFile();
        getApi().saveDataFile();

        // Runs after every config is written and loaded, so each null check inside sees what is
        // actually on disk and fills only the sections that are absent.
        generateMissingPaths();

        // DataGetter
        if (getServer().getPluginManager().getPlugin("Factions") != null && getServer().getPluginManager().getPlugin("Factions").isEnabled()) {
            getApi().getPluginLogger().log(Level.INFO, "Factions Plugin found! Data loaded!");
            getData();
        } else {
            getApi().getPluginLogger().log(Level.SEVERE, "A Factions Plugin was not found! Looking again in 5 seconds...");
            // A single retry after 5L*20L = 100 ticks, which is 5 seconds at 20 ticks per second.
            // If Factions is still missing, the plugin disables itself, and that runs onDisable.
            Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
                if (getServer().getPluginManager().getPlugin("Factions") != null && getServer().getPluginManager().getPlugin("Factions").isEnabled()) {
                    getApi().getPluginLogger().log(Level.INFO, "Factions Plugin found! Data loaded!");
                    getData();
                } else {
                    getApi().getPluginLogger().log(Level.SEVERE, "A Factions Plugin was not found! (After another attempt) Disabling the plugin...");
                    getServer().getPluginManager().disablePlugin(this);
                }
            }, 5L*20L);
        }

        // Vault Economy
        setupEconomy();

        // Tasks
        getApi().activateGuardiansTask();
        getApi().activateMessagesTask();
        getApi().activateScoreboardsTask();
        getApi().activateOutpostsTask();
        getApi().activateCapturesTask();
        getApi().activateControlTimerTask();
        getApi().activatePotionRewardsTask();
        getApi().activateCommandRewardsTask();
        getApi().activateBossTask();
    }

    @Override
    public void onDisable() {
        // setData only changes the in-memory data file. saveDataFile then writes it to disk, so
        // this order must stay.
        setData();
        getApi().saveDataFile();
        instance = null;
    }

    /**
     * Returns false at once when Vault is missing or disabled. Otherwise it looks up the Economy
     * service registration and returns true only when a provider was registered and stored in
     * economy.
     */
    private boolean setupEconomy() {
        if (this.getServer().getPluginManager().getPlugin("Vault") == null || !this.getServer().getPluginManager().getPlugin("Vault").isEnabled()) {
            return false;
        }
        RegisteredServiceProvider<Economy> economyProvider = this.getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }
        return economy != null;
    }

    public Economy getEconomy() {
        return economy;
    }

    /**
     * For each name from getOutpostList, writes a default section into the reward, outpost and
     * guardian configs and into the main config's gui.format. A section is written only when that
     * name has no top-level entry there. Sections that exist but are partial are left as they are.
     * Each config is saved and reloaded straight after the outpost that needed its defaults.
     */
    private void generateMissingPaths() {
        for (String name : getApi().getOutpostList()) {
            if (api.getRewardConfig().get(name) == null) {

                api.getRewardConfig().set(name + ".xpboost", 1.0);
                api.getRewardConfig().set(name + ".nohunger", false);
                api.getRewardConfig().set(name + ".potion", "none");
                api.getRewardConfig().set(name + ".potionlvl", 1);
                api.getRewardConfig().set(name + ".ofly", false);
                api.getRewardConfig().set(name + ".ofix", false);
                api.getRewardConfig().set(name + ".damageboost", 2.0);
                // Placeholder command entries under the keys 5, 10, 15, 20 and 30, for both leader
                // and members. They are written as empty strings so the paths exist for editing.
                api.getRewardConfig().set(name + ".commands.leader.5", "");
                api.getRewardConfig().set(name + ".commands.leader.10", "");
                api.getRewardConfig().set(name + ".commands.leader.15", "");
                api.getRewardConfig().set(name + ".commands.leader.20", "");
                api.getRewardConfig().set(name + ".commands.leader.30", "");
                api.getRewardConfig().set(name + ".commands.members.5", "");
                api.getRewardConfig().set(name + ".commands.members.10", "");
                api.getRewardConfig().set(name + ".commands.members.15", "");
                api.getRewardConfig().set(name + ".commands.members.20", "");
                api.getRewardConfig().set(name + ".commands.members.30", "");

                api.saveRewardConfig();
                api.reloadRewardConfig();

            }

            if (api.getOutpostConfig().get(name) == null) {

                api.getOutpostConfig().set(name + ".color", "&c");
                api.getOutpostConfig().set(name + ".world", "outpostworld");
                api.getOutpostConfig().set(name + ".limits.limits", "None");
                api.getOutpostConfig().set(name + ".limits.gapples", true);
                api.getOutpostConfig().set(name + ".limits.axes", true);
                api.getOutpostConfig().set(name + ".limits.swords", true);
                api.getOutpostConfig().set(name + ".limits.bows", true);
                api.getOutpostConfig().set(name + ".limits.mcmmo", true);
                api.getOutpostConfig().set(name + ".limits.potions", true);

                api.saveOutpostConfig();
                api.reloadOutpostConfig();

            }

            if (api.getGuardianConfig().get(name) == null) {

                // With the default minamount and maxamount of 0, the guardian-location loops in
                // getData and setData run zero times for this outpost.
                api.getGuardianConfig().set(name + ".minamount", 0);
                api.getGuardianConfig().set(name + ".maxamount", 0);
                api.getGuardianConfig().set(name + ".type", "zombie");
                api.getGuardianConfig().set(name + ".baby", true);
                api.getGuardianConfig().set(name + ".name", "&cOutpost Guardian");
                api.getGuardianConfig().set(name + ".health", 25.0);
                api.getGuardianConfig().set(name + ".gear.weapon.item", "diamond_sword");
                api.getGuardianConfig().set(name + ".gear.weapon.sharpness", 5);
                api.getGuardianConfig().set(name + ".gear.helmet.item", "diamond_helmet");
                api.getGuardianConfig().set(name + ".gear.helmet.protection", 3);
                api.getGuardianConfig().set(name + ".gear.chestplate.item", "diamond_chestplate");
                api.getGuardianConfig().set(name + ".gear.chestplate.protection", 3);
                api.getGuardianConfig().set(name + ".gear.leggings.item", "diamond_leggings");
                api.getGuardianConfig().set(name + ".gear.leggings.protection", 3);
                api.getGuardianConfig().set(name + ".gear.boots.item", "diamond_boots");
                api.getGuardianConfig().set(name + ".gear.boots.protection", 3);

                api.getGuardianConfig().set(name + ".drops.1.item", "paper");
                api.getGuardianConfig().set(name + ".drops.1.data", 0);
                api.getGuardianConfig().set(name + ".drops.1.amount", 1);
                api.getGuardianConfig().set(name + ".drops.1.name", "&f&lConfig This");
                // The lore is stored as a YAML string list, so it must be set as a List rather
                // than a single string.
                ArrayList<String> l = new ArrayList<>();
                l.add("&7Config this in guardians.yml");
                api.getGuardianConfig().set(name + ".drops.1.lore", l);

                api.saveGuardianConfig();
                api.reloadGuardianConfig();
            }

            // GUI entries live in the main config under gui.format.<name>, unlike the other
            // defaults, which each have their own config file.
            if (getConfig().get("gui.format." + name) == null) {
                getConfig().set("gui.format." + name + ".slot", 8);
                getConfig().set("gui.format." + name + ".item", "paper");
                getConfig().set("gui.format." + name + ".data", 0);
                getConfig().set("gui.format." + name + ".name", "&f&l&n" + name + " Outpost");

                ArrayList<String> l = new ArrayList<>();
                l.add("&f");
                l.add("&c(&f!&c) Click to teleport to this outpost");
                l.add("&f");
                // Tokens such as %status% are written as literal text. This method does not
                // replace them.
                l.add("&c&lStatus: %status%");
                l.add("&c&lAttacking: %attacking%");
                l.add("&c&lControlling: %controlling%");
                l.add("&c&lCap Percent: %percentage%%");
                l.add("&f");
                l.add("&c&lRewards: &fThe controlling faction will get...");
                l.add("&c&l* &fConfig The Gui Rewards");
                l.add("&f");
                l.add("&c&lLimits: &fPut limits here");

                getConfig().set("gui.format." + name + ".lore", l);

                saveConfig();
                reloadConfig();
            }
        }
    }

    /**
     * Schedules a one-off task on the main thread 20 ticks (one second) later. It builds a fresh
     * Outpost per configured name, appends each to the list from getOutposts, and stores the
     * result with setOutposts. An outpost with no ".enabled" key in the data file is still added,
     * but keeps only what its constructor sets.
     */
    private void getData() {
        Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
            ArrayList<Outpost> ol = getApi().getOutposts();
            for (String name : getApi().getOutpostList()) {
                Outpost o = new Outpost(name);
                if (getApi().getDataFile().get(o.getName() + ".enabled") != null) {
                    // The outpost's own guardian list is changed in place with set(i, ...), so it
                    // must already hold at least maxamount entries or set throws
                    // IndexOutOfBoundsException.
                    List<Location> l = o.getGuardianLocations();
                    o.setEnabled(getApi().getDataFile().getBoolean(o.getName() + ".enabled"));
                    // setData writes the string "none" when there is no faction, and that string
                    // is passed to getFactionById unchanged here, just like a real id.
                    o.setControlling(Factions.getInstance().getFactionById(getApi().getDataFile().getString(o.getName() + ".controlling")));
                    o.setAttacking(Factions.getInstance().getFactionById(getApi().getDataFile().getString(o.getName() + ".attacking")));
                    o.setCapPercent(getApi().getDataFile().getDouble(o.getName() + ".cap"));
                    // Status.valueOf throws IllegalArgumentException when the stored text is not a
                    // constant name, and NullPointerException when the key is missing.
                    o.setStatus(Status.valueOf(getApi().getDataFile().getString(o.getName() + ".status")));
                    // The outpost and controller locations are read as doubles. The cap-block
                    // corners below are read with getInt, so they come back as whole-number block
                    // coordinates.
                    o.setLocation(new Location(o.getWorld(), getApi().getDataFile().getDouble(o.getName() + ".loc1.x"), getApi().getDataFile().getDouble(o.getName() + ".loc1.y"), getApi().getDataFile().getDouble(o.getName() + ".loc1.z")));
                    o.setControllerLocation(new Location(o.getWorld(), getApi().getDataFile().getDouble(o.getName() + ".loc2.x"), getApi().getDataFile().getDouble(o.getName() + ".loc2.y"), getApi().getDataFile().getDouble(o.getName() + ".loc2.z")));
                    o.setBlockLocationOne(new Location(o.getWorld(), getApi().getDataFile().getInt(o.getName() + ".block1.x"), getApi().getDataFile().getInt(o.getName() + ".block1.y"), getApi().getDataFile().getInt(o.getName() + ".block1.z")));
                    o.setBlockLocationTwo(new Location(o.getWorld(), getApi().getDataFile().getInt(o.getName() + ".block2.x"), getApi().getDataFile().getInt(o.getName() + ".block2.y"), getApi().getDataFile().getInt(o.getName() + ".block2.z")));

                    // Guardian slots are stored 1-based. Index 0 reads mobl1, and so on up to
                    // mobl<maxamount>. The loop bound comes from the guardian config, not from the
                    // data file. A slot whose x key is missing becomes (0, 0, 0) in the outpost's
                    // world.
                    for (int i = 0; i < api.getGuardianConfig().getInt(o.getName() + ".maxamount"); i++) {
                        if (getApi().getDataFile().get(o.getName() + ".mobl" + (i + 1) + ".x") != null) {
                            l.set(i, new Location(o.getWorld(), getApi().getDataFile().getDouble(o.getName() + ".mobl" + (i + 1) + ".x"), getApi().getDataFile().getDouble(o.getName() + ".mobl" + (i + 1) + ".y"), getApi().getDataFile().getDouble(o.getName() + ".mobl" + (i + 1) + ".z")));
                        } else {
                            l.set(i, new Location(o.getWorld(), 0D, 0D, 0D));
                        }
                    }

                    o.setGuardianLocations(l);

                    // The boss location is restored only when boss.x exists. Otherwise the outpost
                    // keeps whatever its constructor gave it.
                    if (getApi().getDataFile().get(o.getName() + ".boss.x") != null) {
                        o.setBossLocation(new Location(o.getWorld(), getApi().getDataFile().getDouble(o.getName() + ".boss.x"), getApi().getDataFile().getDouble(o.getName() + ".boss.y"), getApi().getDataFile().getDouble(o.getName() + ".boss.z")));
                    }

                    o.setTimeControlled(getApi().getDataFile().getInt(o.getName() + ".controltime"));

                    // The area is set only when both corners have an x key, so a half-written area
                    // is ignored entirely.
                    if (getApi().getDataFile().get(o.getName() + ".area1.x") != null && getApi().getDataFile().get(o.getName() + ".area2.x") != null) {
                        o.setAreaLocationOne(new Location(o.getWorld(), getApi().getDataFile().getInt(o.getName() + ".area1.x"), getApi().getDataFile().getInt(o.getName() + ".area1.y"), getApi().getDataFile().getInt(o.getName() + ".area1.z")));
                        o.setAreaLocationTwo(new Location(o.getWorld(), getApi().getDataFile().getInt(o.getName() + ".area2.x"), getApi().getDataFile().getInt(o.getName() + ".area2.y"), getApi().getDataFile().getInt(o.getName() + ".area2.z")));
                    }
                }
                // Added whether or not saved data was found, so every configured name gets an
                // Outpost in the list.
                ol.add(o);
            }
            getApi().setOutposts(ol);
        }, 20L);
    }

    /**
     * Mirrors getData key for key, writing each outpost into the in-memory data file. The caller
     * must still call saveDataFile to persist it.
     */
    private void setData() {
        for (Outpost o : getApi().getOutposts()) {
            List<Location> l = o.getGuardianLocations();
            // Stored as text and read back in getData with Status.valueOf, so this string must
            // match an enum constant name.
            getApi().getDataFile().set(o.getName() + ".status", o.getStatus().toString());
            getApi().getDataFile().set(o.getName() + ".cap", o.getCapPercent());
            // A missing attacking or controlling faction is stored as "none" instead of removing
            // the key, so getData always finds a string there.
            if (o.getAttacking() != null) {
                getApi().getDataFile().set(o.getName() + ".attacking", o.getAttacking().getId());
            } else {
                getApi().getDataFile().set(o.getName() + ".attacking", "none");
            }
            if (o.getControlling() != null) {
                getApi().getDataFile().set(o.getName() + ".controlling", o.getControlling().getId());
            } else {
                getApi().getDataFile().set(o.getName() + ".controlling", "none");
            }
            getApi().getDataFile().set(o.getName() + ".enabled", o.isEnabled());
            // Location data is written only when the outpost has a world. Otherwise the earlier
            // values for these keys stay in the data file unchanged.
            if (o.getWorld() != null) {
                getApi().getDataFile().set(o.getName() + ".loc1.x", o.getLocation().getX());
                getApi().getDataFile().set(o.getName() + ".loc1.y", o.getLocation().getY());
                getApi().getDataFile().set(o.getName() + ".loc1.z", o.getLocation().getZ());
                getApi().getDataFile().set(o.getName() + ".loc2.x", o.getControllerLocation().getX());
                getApi().getDataFile().set(o.getName() + ".loc2.y", o.getControllerLocation().getY());
                getApi().getDataFile().set(o.getName() + ".loc2.z", o.getControllerLocation().getZ());
                getApi().getDataFile().set(o.getName() + ".block1.x", o.getCapBlockOne().getX());
                getApi().getDataFile().set(o.getName() + ".block1.y", o.getCapBlockOne().getY());
                getApi().getDataFile().set(o.getName() + ".block1.z", o.getCapBlockOne().getZ());
                getApi().getDataFile().set(o.getName() + ".block2.x", o.getCapBlockTwo().getX());
                getApi().getDataFile().set(o.getName() + ".block2.y", o.getCapBlockTwo().getY());
                getApi().getDataFile().set(o.getName() + ".block2.z", o.getCapBlockTwo().getZ());

                // Writes maxamount slots, mobl1 through mobl<maxamount>, reading l.get(i). The
                // guardian list must therefore hold at least that many entries.
                for (int i = 0; i < api.getGuardianConfig().getInt(o.getName() + ".maxamount"); i++) {
                    getApi().getDataFile().set(o.getName() + ".mobl" + (i + 1) + ".x", l.get(i).getX());
                    getApi().getDataFile().set(o.getName() + ".mobl" + (i + 1) + ".y", l.get(i).getY());
                    getApi().getDataFile().set(o.getName() + ".mobl" + (i + 1) + ".z", l.get(i).getZ());
                }

                // Written whenever the outpost has a world, so getBossLocation must be non-null at
                // this point.
                getApi().getDataFile().set(o.getName() + ".boss.x", o.getBossLocation().getX());
                getApi().getDataFile().set(o.getName() + ".boss.y", o.getBossLocation().getY());
                getApi().getDataFile().set(o.getName() + ".boss.z", o.getBossLocation().getZ());

                // Both area corners are written together or not at all, matching the paired check
                // in getData.
                if (o.getAreaLocationOne() != null && o.getAreaLocationTwo() != null) {
                    getApi().getDataFile().set(o.getName() + ".area1.x", o.getAreaLocationOne().getX());
                    getApi().getDataFile().set(o.getName() + ".area1.y", o.getAreaLocationOne().getY());
                    getApi().getDataFile().set(o.getName() + ".area1.z", o.getAreaLocationOne().getZ());
                    getApi().getDataFile().set(o.getName() + ".area2.x", o.getAreaLocationTwo().getX());
                    getApi().getDataFile().set(o.getName() + ".area2.y", o.getAreaLocationTwo().getY());
                    getApi().getDataFile().set(o.getName() + ".area2.z", o.getAreaLocationTwo().getZ());
                }

            }

            // Written for every outpost, including those without a world, so getData can always
            // read the control time.
            getApi().getDataFile().set(o.getName() + ".controltime", o.getTimeControlled());

        }
    }

    // Getters
    public static AceOutposts getInstance() {
        // Returns null outside the enabled lifetime, because onDisable clears the field.
        return instance;
    }
    public OutpostAPI getApi() {
        return api;
    }
    public OutpostVariables getVars() {
        return vars;
    }
    /**
     * Makes JavaPlugin's protected getClassLoader available to other classes.
     */
    public ClassLoader getPluginClassLoader() {
        return getClassLoader();
    }
}
