// Stand-in for Bukkit's PluginLogger: the server's logger, each line marked with the plug-in's name.
package org.bukkit.plugin;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginLogger extends Logger {
    private final String prefix;

    public PluginLogger(JavaPlugin plugin) {
        super(plugin.getName(), null);
        // The prefix is always the plug-in name; Bukkit uses the description's prefix when one is
        // set.
        prefix = "[" + plugin.getName() + "] ";
        setParent(plugin.getServer().getLogger());
    }

    @Override
    public void log(LogRecord record) {
        record.setMessage(prefix + record.getMessage());
        super.log(record);
    }
}
