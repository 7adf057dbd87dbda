// Stand-in for the PvPManager plug-in: a player is a newbie from first join until "/newbie disable".
package me.NoChance.PvPManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PvPManager extends JavaPlugin implements CommandExecutor {
    static final Set<UUID> VETERANS = new HashSet<>();

    @Override
    public void onEnable() {
        VETERANS.clear();
        getServer().addCommand(this, "newbie").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Newbie status here ends only through /newbie disable, not when PvPManager's timed newbie
        // protection runs out.
        if (sender instanceof Player && args.length == 1 && args[0].equalsIgnoreCase("disable")) {
            VETERANS.add(((Player) sender).getUniqueId());
            sender.sendMessage("You are no longer protected as a newbie.");
        } else {
            sender.sendMessage("Usage: /newbie disable");
        }
        return true;
    }
}
