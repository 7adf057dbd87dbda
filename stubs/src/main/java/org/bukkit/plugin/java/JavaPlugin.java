// Stand-in for Bukkit's JavaPlugin: a plug-in's name, data folder plugins/<name>/, config.yml (copied from its
// jar's config.yml, which also gives the defaults), commands and class loader.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private ClassLoader classLoader;
    private boolean enabled;
    private FileConfiguration config;
    private Logger logger;

    /** Called by the server once, before the plug-in is enabled. */
    public final void init(Server server, String name, ClassLoader classLoader) {
        this.server = server;
        this.name = name;
        this.classLoader = classLoader;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final String getName() {
        return name;
    }

    public final Server getServer() {
        return server;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public Logger getLogger() {
        if (logger == null) {
            logger = new PluginLogger(this);
        }
        return logger;
    }

    public File getDataFolder() {
        return new File(server.getPluginsFolder(), name);
    }

    public PluginCommand getCommand(String command) {
        PluginCommand cmd = server.getPluginCommand(command);
        // The name is used as given; Bukkit lower-cases it and also tries "pluginname:command"
        // before giving up.
        return cmd != null && cmd.getPlugin() == this ? cmd : null;
    }

    protected final ClassLoader getClassLoader() {
        return classLoader;
    }

    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        if (!file.exists()) {
            try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
                // A jar without config.yml leaves nothing written and gives no error, where
                // Bukkit's saveDefaultConfig throws IllegalArgumentException.
                if (in != null) {
                    getDataFolder().mkdirs();
                    Files.copy(in, file.toPath());
                }
            } catch (IOException e) {
                getLogger().log(Level.SEVERE, "Could not save config.yml to " + file, e);
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        try (InputStream defaults = classLoader.getResourceAsStream("config.yml")) {
            if (defaults != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not read the default config.yml", e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + getDataFolder(), e);
        }
    }
}
