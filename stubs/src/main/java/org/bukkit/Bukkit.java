// Stand-in for Bukkit's static Bukkit class: hands on to the one running stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server s) {
        // Replaces any earlier server, where Bukkit throws UnsupportedOperationException once a
        // server is set.
        server = s;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static int broadcastMessage(String message) {
        return server.broadcastMessage(message);
    }

    public static ScoreboardManager getScoreboardManager() {
        return server.getScoreboardManager();
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    /** An inventory with no holder (the plug-in passes null). */
    public static Inventory createInventory(Object holder, int size, String title) {
        // The holder is dropped, so unlike Bukkit the inventory keeps no holder to return.
        return server.createInventory(size, title);
    }
}
