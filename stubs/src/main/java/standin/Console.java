// The stand-in server's console (the host's part): starts the server with the chosen worlds, stand-in plug-ins and
// the plug-in jar, ticks it 20 times a second, and runs each line typed on standard input between ticks: a console
// command, or a player's action standing in for a game client. "stop", or the end of input, stops the server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.massivecraft.factions.Factions;
import me.NoChance.PvPManager.PvPManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;

public class Console {
    public static final Map<String, Supplier<JavaPlugin>> STAND_INS = new LinkedHashMap<>();

    static {
        STAND_INS.put("Factions", Factions::new);
        STAND_INS.put("Vault", Vault::new);
        STAND_INS.put("mcMMO", McMMO::new);
        STAND_INS.put("PvPManager", PvPManager::new);
        STAND_INS.put("FeatherBoard", () -> new Board("fb"));
        STAND_INS.put("AnimatedScoreboard", () -> new Board("animatedscoreboard"));
    }

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public Server getServer() {
        return server;
    }

    /** Starts a server in the folder with the worlds, the named stand-ins and the plug-in whose plugin.yml the loader holds. */
    public static Console start(File folder, List<String> worlds, List<String> standIns, ClassLoader pluginLoader, Consumer<String> out) throws Exception {
        Server server = new Server(folder, worlds, out);
        for (String name : standIns) {
            if (!STAND_INS.containsKey(name)) {
                throw new IllegalArgumentException("No stand-in plug-in " + name + "; there are " + STAND_INS.keySet());
            }
            server.addPlugin(STAND_INS.get(name).get(), name, Console.class.getClassLoader());
        }
        server.loadPlugin(pluginLoader);
        for (JavaPlugin plugin : server.getPluginManager().getPlugins()) {
            server.getPluginManager().enablePlugin(plugin);
        }
        server.print("[INFO] Done: worlds " + worlds + ", plug-ins " + server.getPluginManager().getPlugins().size());
        return new Console(server);
    }

    /** java -jar stand-in-server.jar [--dir DIR] [--worlds a,b] [--plugins Factions,Vault,...] PLUGIN.jar */
    public static void main(String[] args) throws Exception {
        List<String> worlds = Arrays.asList("world");
        List<String> standIns = Arrays.asList("Factions", "Vault", "mcMMO");
        File dir = new File(".");
        int i = 0;
        for (; i < args.length - 1 && args[i].startsWith("--"); i += 2) {
            if (args[i].equals("--worlds")) {
                worlds = Arrays.asList(args[i + 1].split(","));
            } else if (args[i].equals("--plugins")) {
                standIns = args[i + 1].isEmpty() ? new ArrayList<String>() : Arrays.asList(args[i + 1].split(","));
            } else if (args[i].equals("--dir")) {
                dir = new File(args[i + 1]);
            }
        }
        if (i != args.length - 1) {
            System.err.println("Usage: java -jar stand-in-server.jar [--dir DIR] [--worlds world,...] [--plugins " + String.join(",", STAND_INS.keySet()) + "] PLUGIN.jar");
            System.exit(2);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[i]).toURI().toURL()}, Console.class.getClassLoader());
        Console console = start(dir, worlds, standIns, loader, System.out::println);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (java.io.IOException e) {
                System.err.println(e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (!console.run(line)) {
                    return;
                }
            }
            console.server.getScheduler().tick();
            next += 50_000_000L;
            long wait = (next - System.nanoTime()) / 1_000_000L;
            if (wait > 0) {
                Thread.sleep(wait);
            }
        }
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean run(String line) {
        String[] a = line.trim().split(" +");
        try {
            return runLine(line.trim(), a);
        } catch (RuntimeException e) {
            server.print("Cannot run \"" + line + "\": " + e);
            return true;
        }
    }

    private boolean runLine(String line, String[] a) {
        switch (a[0]) {
            case "":
                return true;
            case "stop":
                server.stop();
                return false;
            case "op":
            case "deop":
                server.setOp(a[1], a[0].equals("op"));
                server.print("Made " + a[1] + (a[0].equals("op") ? " a server operator" : " no longer a server operator"));
                return true;
            case "join":
                join(a);
                return true;
            case "spawn":
                spawn(a);
                return true;
            case "entities":
                for (LivingEntity e : world(a[1]).getLivingEntities()) {
                    server.print(describe(e));
                }
                return true;
            default:
        }
        Player p = a.length > 1 ? server.getPlayer(a[1]) : null;
        switch (a[0]) {
            case "quit": case "chat": case "move": case "pearl": case "hold": case "click": case "sign": case "slot":
            case "fall": case "hunger": case "break": case "place": case "info":
                if (p == null) {
                    server.print("No player " + (a.length > 1 ? a[1] : "") + " is online");
                    return true;
                }
                playerLine(p, line, a);
                return true;
            case "hit":
                hit(entity(a[1]), entity(a[2]), a.length > 3 ? Double.parseDouble(a[3]) : 1);
                return true;
            default:
                server.dispatchCommand(server.getConsoleSender(), line);
                return true;
        }
    }

    private void playerLine(Player p, String line, String[] a) {
        switch (a[0]) {
            case "quit":
                server.getPluginManager().callEvent(new PlayerQuitEvent(p));
                server.removePlayer(p);
                server.print(p.getName() + " left the game");
                break;
            case "chat":
                p.chat(line.split(" +", 3)[2]);
                break;
            case "move":
                Location to = at(p.getWorld(), a, 2);
                if (!call(new PlayerMoveEvent(p, to))) {
                    p.setLocation(to);
                }
                break;
            case "pearl":
                p.teleport(at(p.getWorld(), a, 2), TeleportCause.ENDER_PEARL);
                break;
            case "hold":
                hold(p, Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 0);
                break;
            case "click":
                ItemStack item = p.getItemInHand().getType() == Material.AIR ? null : p.getItemInHand();
                boolean left = a[2].equalsIgnoreCase("left");
                Block block = a.length > 5 ? block(p.getWorld(), a, 3) : null;
                Action action = block == null ? (left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR) : (left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK);
                call(new PlayerInteractEvent(p, action, item, block));
                break;
            case "sign":
                Block sign = block(p.getWorld(), a, 2);
                String[] lines = Arrays.copyOf(line.split(" +", 6)[5].split("\\|", -1), 4);
                for (int i = 0; i < 4; i++) {
                    lines[i] = lines[i] == null ? "" : lines[i];
                }
                SignChangeEvent event = new SignChangeEvent(p, lines);
                if (!call(event)) {
                    sign.setType(Material.SIGN);
                    sign.setLines(event.getLines());
                }
                server.print(p.getName() + (event.isCancelled() ? " could not write the sign" : " wrote the sign: " + String.join(" | ", event.getLines()).replaceAll("\u00A7.", "")));
                break;
            case "slot":
                Inventory inv = p.getOpenInventory();
                int slot = Integer.parseInt(a[2]);
                if (inv == null) {
                    server.print(p.getName() + " has no inventory open");
                } else if (!call(new InventoryClickEvent(p, inv, slot)) && inv.getItem(slot) != null) {
                    p.getInventory().addItem(inv.getItem(slot));
                    inv.setItem(slot, null);
                }
                break;
            case "fall":
                double fall = Double.parseDouble(a[2]);
                EntityDamageEvent damage = new EntityDamageEvent(p, DamageCause.FALL, fall);
                if (!call(damage)) {
                    damage(p, damage.getDamage(), null);
                }
                break;
            case "hunger":
                FoodLevelChangeEvent food = new FoodLevelChangeEvent(p, Math.max(0, p.getFoodLevel() - 1));
                if (!call(food)) {
                    p.setFoodLevel(food.getFoodLevel());
                }
                break;
            case "break":
            case "place":
                Block b = block(p.getWorld(), a, 2);
                boolean breaking = a[0].equals("break");
                Material type = breaking ? Material.AIR : Material.valueOf(a[5].toUpperCase());
                boolean cancelled = call(breaking ? new BlockBreakEvent(p) : new BlockPlaceEvent(p));
                server.print(p.getName() + (cancelled ? " could not " + a[0] : breaking ? " broke " + b.getType() : " placed " + type) + " at " + a[2] + " " + a[3] + " " + a[4]);
                if (!cancelled) {
                    b.setType(type);
                }
                break;
            default:
                info(p);
        }
    }

    /** Fires the event; true when a listener cancelled it. */
    private boolean call(Event event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    private void join(String[] a) {
        if (server.getPlayer(a[1]) != null) {
            server.print(a[1] + " is already online");
            return;
        }
        World world = a.length > 2 ? world(a[2]) : server.getWorlds().get(0);
        // A joining player stands at 0 64 0 of the named or first world, not at the world's spawn
        // point as on a Minecraft server.
        Player p = new Player(a[1], a.length > 5 ? at(world, a, 3) : new Location(world, 0, 64, 0));
        server.addPlayer(p);
        server.print(p.getName() + " joined the game");
        server.getPluginManager().callEvent(new PlayerJoinEvent(p));
    }

    private void spawn(String[] a) {
        World world = world(a[2]);
        Location loc = at(world, a, 3);
        if (call(new CreatureSpawnEvent(loc, CreatureSpawnEvent.SpawnReason.NATURAL))) {
            server.print("The " + a[1].toUpperCase() + " did not spawn");
        } else {
            server.print("Spawned " + describe(world.spawnEntity(loc, org.bukkit.entity.EntityType.valueOf(a[1].toUpperCase()))));
        }
    }

    /** Takes a stack of the material into the hand: the one the inventory holds, else a new one of the amount (1). */
    private void hold(Player p, Material type, int amount) {
        PlayerInventory inv = p.getInventory();
        int free = -1;
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null ? type == Material.AIR : item.getType() == type && amount == 0) {
                inv.setHeldItemSlot(i);
                return;
            }
            free = free < 0 && item == null ? i : free;
        }
        if (free < 0) {
            server.print(p.getName() + "'s inventory is full");
            return;
        }
        inv.setHeldItemSlot(free);
        inv.setItemInHand(new ItemStack(type, Math.max(1, amount)));
    }

    private void hit(Entity attacker, Entity target, double amount) {
        if (!(target instanceof LivingEntity) || attacker == null) {
            server.print("No such attacker or target");
            return;
        }
        if (attacker instanceof Player) {
            ItemStack weapon = ((Player) attacker).getItemInHand();
            if (weapon.getType().name().matches(".*(_SWORD|_AXE)")) {
                // The weapon wears before the event fires, so a cancelled hit still costs a point
                // of durability, which the game spends only on a hit that lands.
                weapon.setDurability((short) (weapon.getDurability() + 1));
            }
        }
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, target, DamageCause.ENTITY_ATTACK, amount);
        if (!call(event)) {
            damage((LivingEntity) target, event.getDamage(), attacker);
        }
    }

    /** The target loses the damage; at no health it dies, and its death (drops and XP) is printed. */
    private void damage(LivingEntity target, double amount, Entity damager) {
        target.setHealth(Math.max(0, target.getHealth() - amount));
        server.print(name(target) + " health " + target.getHealth() + "/" + target.getMaxHealth());
        if (!target.isDead()) {
            return;
        }
        List<ItemStack> drops = new ArrayList<>();
        if (target.getType().getDrop() != null) {
            drops.add(new ItemStack(target.getType().getDrop()));
        }
        target.setKiller(damager instanceof Player ? (Player) damager : null);
        // A player's death fires a plain EntityDeathEvent with 0 XP here, where Bukkit fires
        // PlayerDeathEvent; the drops hold only the type's one item, never an inventory.
        EntityDeathEvent death = new EntityDeathEvent(target, drops, target instanceof Player ? 0 : 5);
        server.getPluginManager().callEvent(death);
        server.print(name(target) + " died: drops " + death.getDrops() + ", XP " + death.getDroppedExp());
        if (target instanceof Player) {
            // The player is healed and sent to 0 64 0 of the first world at once, with no respawn
            // step or PlayerRespawnEvent as a real server has.
            target.setHealth(target.getMaxHealth());
            target.setLocation(new Location(server.getWorlds().get(0), 0, 64, 0));
        } else {
            target.getWorld().getLivingEntities().remove(target);
        }
    }

    private void info(Player p) {
        Location l = p.getLocation();
        server.print(p.getName() + ": " + l + ", health " + p.getHealth() + "/" + p.getMaxHealth() + ", food " + p.getFoodLevel()
                + ", flight " + (p.isFlying() ? "flying" : p.getAllowFlight() ? "allowed" : "off") + (p.isOp() ? ", op" : ""));
        server.print("  held: " + (p.getItemInHand().getType() == Material.AIR ? "nothing" : p.getItemInHand()));
        ItemStack[] items = p.getInventory().getContents();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                server.print("  slot " + i + ": " + items[i]);
            }
        }
        for (PotionEffect e : p.getActivePotionEffects()) {
            server.print("  effect: " + e.getType().getName() + " " + (e.getAmplifier() + 1));
        }
        Objective sidebar = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            server.print("  sidebar: " + sidebar.getDisplayName().replaceAll("\u00A7.", ""));
            for (Score s : sidebar.getScores()) {
                server.print("    " + s.getEntry().replaceAll("\u00A7.", ""));
            }
        }
    }

    private static String name(Entity e) {
        return e instanceof Player ? ((Player) e).getName() : e.getType() + " #" + e.getEntityId();
    }

    private static String describe(Entity e) {
        LivingEntity l = (LivingEntity) e;
        return name(e) + (e.getCustomName() == null ? "" : " \"" + e.getCustomName().replaceAll("\u00A7.", "") + "\"")
                + (e instanceof Zombie && ((Zombie) e).isBaby() ? " baby" : "")
                + (e instanceof Skeleton ? " " + ((Skeleton) e).getSkeletonType() : "")
                + " health " + l.getHealth() + "/" + l.getMaxHealth() + " at " + e.getLocation()
                + " held " + l.getEquipment().getItemInHand() + " armour " + Arrays.toString(l.getEquipment().getArmorContents());
    }

    private Entity entity(String nameOrId) {
        if (nameOrId.matches("\\d+")) {
            for (World w : server.getWorlds()) {
                for (LivingEntity e : w.getLivingEntities()) {
                    if (e.getEntityId() == Integer.parseInt(nameOrId)) {
                        return e;
                    }
                }
            }
            return null;
        }
        return server.getPlayer(nameOrId);
    }

    private World world(String name) {
        World w = server.getWorld(name);
        if (w == null) {
            throw new IllegalArgumentException("no world " + name);
        }
        return w;
    }

    private static Location at(World w, String[] a, int i) {
        return new Location(w, Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
    }

    private static Block block(World w, String[] a, int i) {
        return w.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }
}
