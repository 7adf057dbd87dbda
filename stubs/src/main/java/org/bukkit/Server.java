// Stand-in for the Bukkit server (the Minecraft host): worlds, online players, plug-ins, commands, permissions,
// the scheduler and a logger, all in memory. Everything it shows goes, one line at a time, to the output it is given.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final Consumer<String> out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Set<String> ops = new HashSet<>();
    private int lastEntityId;

    public Server(File folder, List<String> worldNames, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        for (String name : worldNames) {
            worlds.put(name, new World(this, name));
        }
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                StringWriter trace = new StringWriter();
                if (r.getThrown() != null) {
                    r.getThrown().printStackTrace(new PrintWriter(trace));
                }
                print("[" + r.getLevel().getName() + "] " + r.getMessage() + (trace.toString().isEmpty() ? "" : "\n" + trace.toString().trim()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public synchronized void print(String line) {
        out.accept(line);
    }

    public Logger getLogger() {
        return logger;
    }

    public String getVersion() {
        // A fixed string here, not the running build's own version as Bukkit reports it.
        return "git-Bukkit-stand-in (MC: 1.8.8)";
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public long getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(String name) {
        // Only an exact, case-insensitive name matches here; Bukkit's getPlayer(String) also falls
        // back on the online player whose name starts with the given text.
        return players.get(name.toLowerCase());
    }

    public void addPlayer(Player player) {
        players.put(player.getName().toLowerCase(), player);
    }

    public void removePlayer(Player player) {
        players.remove(player.getName().toLowerCase());
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    public void setOp(String name, boolean op) {
        if (op) {
            ops.add(name.toLowerCase());
        } else {
            ops.remove(name.toLowerCase());
        }
    }

    /** Whether plugin.yml gives every player this node ("default: true"). */
    public boolean isDefaultPermission(String node) {
        return defaultPermissions.contains(node);
    }

    public int nextEntityId() {
        return ++lastEntityId;
    }

    public int broadcastMessage(String message) {
        print("[broadcast] " + ChatColor.stripColor(message));
        return players.size();
    }

    public Inventory createInventory(int size, String title) {
        return new Inventory(size, title);
    }

    public PluginCommand addCommand(JavaPlugin plugin, String name) {
        PluginCommand cmd = new PluginCommand(name, plugin);
        commands.put(name.toLowerCase(), cmd);
        return cmd;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Runs a command line (without its "/") for the sender, as the command's owning plug-in handles it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        PluginCommand cmd = getPluginCommand(parts[0]);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!cmd.getPlugin().isEnabled() || cmd.getExecutor() == null) {
            sender.sendMessage("Cannot execute command '" + parts[0] + "' in plugin " + cmd.getPlugin().getName() + " - plugin is disabled.");
            return false;
        }
        try {
            // The executor runs with no check of the command's permission, and a false result
            // sends no usage message, though Bukkit's PluginCommand does both; the command is also
            // found only by its bare name, with no plugin-prefixed fallback.
            return cmd.getExecutor().onCommand(sender, cmd, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin " + cmd.getPlugin().getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** Adds a plug-in that ships with the server (a stand-in) under its name. */
    public void addPlugin(JavaPlugin plugin, String name, ClassLoader loader) {
        plugin.init(this, name, loader);
        pluginManager.addPlugin(plugin);
    }

    /** Loads the plug-in whose plugin.yml the class loader holds: its main class, commands and permission defaults. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException, java.io.IOException {
        Map<String, Object> desc;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new java.io.FileNotFoundException("plugin.yml");
            }
            desc = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) desc.get("main"), true, loader).getDeclaredConstructor().newInstance();
        addPlugin(plugin, (String) desc.get("name"), loader);
        Map<String, Object> cmds = (Map<String, Object>) desc.get("commands");
        for (String name : cmds == null ? new HashSet<String>() : cmds.keySet()) {
            addCommand(plugin, name);
        }
        Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) desc.get("permissions");
        for (Map.Entry<String, Map<String, Object>> e : perms == null ? new HashSet<Map.Entry<String, Map<String, Object>>>() : perms.entrySet()) {
            // Only "default: true" is kept here; unlike Bukkit, "op" and "notop" defaults,
            // permission children and command aliases in plugin.yml are ignored.
            if ("true".equals(String.valueOf(e.getValue().get("default")))) {
                defaultPermissions.add(e.getKey());
            }
        }
        return plugin;
    }

    /** Stops the server: every plug-in is disabled, the last one enabled first. */
    public void stop() {
        List<JavaPlugin> list = pluginManager.getPlugins();
        for (int i = list.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(list.get(i));
        }
        print("[INFO] Server stopped");
    }
}
