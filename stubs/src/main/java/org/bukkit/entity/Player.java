// Stand-in for Bukkit's Player: a player at the stand-in server's console, with inventory, flight, food,
// potion effects and scoreboard. What the player is sent is printed as "[NAME] text".
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory openInventory;
    private boolean allowFlight;
    private boolean flying;
    private int foodLevel = 20;
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private final Map<PotionEffectType, Long> effectEnds = new HashMap<>();
    private Scoreboard scoreboard = new Scoreboard();

    public Player(String name, Location location) {
        super(EntityType.PLAYER);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        setLocation(location);
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String node) {
        // Ops pass every node here, even one that plugin.yml gives "default: false", which Bukkit
        // denies to ops; "default: notop" and permission attachments are not honoured.
        return isOp() || Bukkit.getServer().isDefaultPermission(node);
    }

    public boolean isOp() {
        return Bukkit.getServer().isOp(name);
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(name) == this;
    }

    public boolean teleport(Location to) {
        return teleport(to, TeleportCause.PLUGIN);
    }

    public boolean teleport(Location to, TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, to, cause);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        setLocation(event.getTo());
        return true;
    }

    /** A line typed in chat: one starting with / runs a command unless a listener cancels it. */
    public void chat(String message) {
        if (!message.startsWith("/")) {
            // Plain chat fires no chat event here, so no listener can change or cancel it as on
            // Bukkit.
            Bukkit.getServer().print("<" + name + "> " + message);
            return;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            Bukkit.getServer().dispatchCommand(this, event.getMessage().substring(1));
        }
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Sends the inventory to the game client; the console has none, so nothing is left to do. */
    public void updateInventory() {
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public void setItemInHand(ItemStack item) {
        inventory.setItemInHand(item);
    }

    public void openInventory(Inventory inv) {
        openInventory = inv;
        sendMessage("opened " + inv.getTitle() + ":");
        ItemStack[] items = inv.getContents();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                sendMessage("  slot " + i + ": " + items[i]);
            }
        }
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        openInventory = null;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allow) {
        allowFlight = allow;
        flying = flying && allow;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean fly) {
        // Asking to fly without allowFlight just leaves the player grounded here, where Bukkit
        // throws IllegalArgumentException.
        flying = fly && allowFlight;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int level) {
        foodLevel = level;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        // An active effect of the same type is replaced here; Bukkit's unforced addPotionEffect
        // keeps it and returns false.
        effects.put(effect.getType(), effect);
        effectEnds.put(effect.getType(), Bukkit.getServer().getCurrentTick() + effect.getDuration());
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type) && effectEnds.get(type) > Bukkit.getServer().getCurrentTick();
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        effectEnds.remove(type);
    }

    public List<PotionEffect> getActivePotionEffects() {
        List<PotionEffect> active = new ArrayList<>();
        for (PotionEffect effect : effects.values()) {
            if (hasPotionEffect(effect.getType())) {
                active.add(effect);
            }
        }
        return active;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
