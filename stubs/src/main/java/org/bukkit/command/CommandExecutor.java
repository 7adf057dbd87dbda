// Stand-in for Bukkit's CommandExecutor: runs a plug-in's command.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
