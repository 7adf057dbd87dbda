// Stand-in for the Factions plug-in (FactionsUUID's Factions registry and its /f command): factions in memory,
// saved to plugins/Factions/factions.yml on stop and loaded on start. A player without a faction is in Wilderness.
package com.massivecraft.factions;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import com.massivecraft.factions.event.FactionDisbandEvent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Factions extends JavaPlugin implements CommandExecutor {
    private static Factions instance;

    private final Map<String, Faction> factions = new LinkedHashMap<>();
    private final Map<UUID, FPlayer> players = new LinkedHashMap<>();
    private final FPlayers fplayers = new FPlayers();
    private final Faction wilderness = new Faction("0", "Wilderness", null);
    private int lastId;

    public static Factions getInstance() {
        return instance;
    }

    public Faction getFactionById(String id) {
        // Only id "0" is a built-in faction here; FactionsUUID also keeps SafeZone as "-1" and
        // WarZone as "-2", and in this stub those ids give null.
        return "0".equals(id) ? wilderness : factions.get(id);
    }

    public Faction getByTag(String tag) {
        for (Faction f : factions.values()) {
            if (f.getTag().equalsIgnoreCase(tag)) {
                return f;
            }
        }
        return null;
    }

    Faction getWilderness() {
        return wilderness;
    }

    FPlayers getFPlayers() {
        return fplayers;
    }

    FPlayer getFPlayer(UUID id, String name) {
        return players.computeIfAbsent(id, k -> new FPlayer(id, name));
    }

    private File dataFile() {
        return new File(getDataFolder(), "factions.yml");
    }

    @Override
    public void onEnable() {
        instance = this;
        getServer().addCommand(this, "f").setExecutor(this);
        YamlConfiguration data = YamlConfiguration.loadConfiguration(dataFile());
        ConfigurationSection fs = data.getConfigurationSection("factions");
        ConfigurationSection ps = data.getConfigurationSection("players");
        for (String id : fs == null ? new HashSet<String>() : fs.getKeys(false)) {
            UUID admin = UUID.fromString(fs.getString(id + ".admin"));
            Faction f = new Faction(id, fs.getString(id + ".tag"), getFPlayer(admin, ps.getString(admin + ".name")));
            factions.put(id, f);
            lastId = Math.max(lastId, Integer.parseInt(id));
        }
        for (String uuid : ps == null ? new HashSet<String>() : ps.getKeys(false)) {
            FPlayer fp = getFPlayer(UUID.fromString(uuid), ps.getString(uuid + ".name"));
            Faction f = factions.get(ps.getString(uuid + ".faction"));
            if (f != null) {
                fp.setFaction(f);
                f.members().add(fp);
            }
        }
    }

    @Override
    public void onDisable() {
        YamlConfiguration data = new YamlConfiguration();
        for (Faction f : factions.values()) {
            data.set("factions." + f.getId() + ".tag", f.getTag());
            data.set("factions." + f.getId() + ".admin", f.getFPlayerAdmin().getId().toString());
        }
        for (FPlayer fp : players.values()) {
            data.set("players." + fp.getId() + ".name", fp.getName());
            data.set("players." + fp.getId() + ".faction", fp.hasFaction() ? fp.getFaction().getId() : null);
        }
        try {
            data.save(dataFile());
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save factions", e);
        }
        instance = null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("You must be a player to use /f.");
            return true;
        }
        FPlayer fp = fplayers.getByPlayer((Player) sender);
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        if ((sub.equals("create") || sub.equals("join")) && args.length == 2) {
            if (fp.hasFaction()) {
                sender.sendMessage("You must leave your faction first.");
            } else if (sub.equals("create") && getByTag(args[1]) != null) {
                sender.sendMessage("The tag " + args[1] + " is already in use.");
            } else if (sub.equals("join") && getByTag(args[1]) == null) {
                sender.sendMessage("There is no faction called " + args[1] + ".");
            } else {
                Faction f = getByTag(args[1]);
                if (f == null) {
                    // Any tag is accepted here; FactionsUUID's create first checks the tag's
                    // length and characters and refuses one that fails.
                    f = new Faction(String.valueOf(++lastId), args[1], fp);
                    factions.put(f.getId(), f);
                }
                f.members().add(fp);
                fp.setFaction(f);
                sender.sendMessage("You " + (sub.equals("create") ? "created" : "joined") + " the faction " + f.getTag() + ".");
            }
        } else if ((sub.equals("leave") || sub.equals("disband")) && args.length == 1) {
            Faction f = fp.getFaction();
            if (!fp.hasFaction()) {
                sender.sendMessage("You are not in a faction.");
            } else if (sub.equals("leave") && f.getFPlayerAdmin() == fp) {
                sender.sendMessage("You lead " + f.getTag() + ": use /f disband.");
            } else if (sub.equals("leave")) {
                f.members().remove(fp);
                fp.setFaction(null);
                sender.sendMessage("You left " + f.getTag() + ".");
            } else if (f.getFPlayerAdmin() != fp) {
                sender.sendMessage("Only the leader of " + f.getTag() + " can disband it.");
            } else {
                FactionDisbandEvent event = new FactionDisbandEvent(fp, f);
                getServer().getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    factions.remove(f.getId());
                    for (FPlayer member : f.members()) {
                        member.setFaction(null);
                    }
                    sender.sendMessage("You disbanded " + f.getTag() + ".");
                }
            }
        } else {
            sender.sendMessage("Usage: /f create <tag>, /f join <tag>, /f leave, /f disband");
        }
        return true;
    }
}
