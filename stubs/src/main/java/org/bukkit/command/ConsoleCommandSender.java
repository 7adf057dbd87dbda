// Stand-in for Bukkit's ConsoleCommandSender: the server console, which holds every permission.
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print(ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }
}
