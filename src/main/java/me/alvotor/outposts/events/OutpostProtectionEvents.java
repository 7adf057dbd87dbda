/*
 * Enforces outpost protection rules from the main config by cancelling Bukkit events. The command
 * and block handlers test whether the player is in an outpost's player list, which Captures
 * refreshes every 20 ticks, so these checks can trail a player's real position by up to a second.
 * The mob spawn, ender pearl, flight and fall damage handlers test the event location against each
 * outpost's area through the API. Each rule is a boolean config key where false blocks the action.
 * Holders of outposts.admin skip the command, block and flight checks, and events already
 * cancelled are left alone.
 */
package me.alvotor.outposts.events;

import java.util.List;

import me.alvotor.outposts.AceOutposts;
import me.alvotor.outposts.api.OutpostAPI;
import me.alvotor.outposts.api.objects.Outpost;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class OutpostProtectionEvents implements Listener {

    private OutpostAPI api = AceOutposts.getInstance().getApi();

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
        if (e.isCancelled()) {
            return;
        }

        if (e.getPlayer().hasPermission("outposts.admin")) {
            return;
        }

        if (!api.getConfig().getBoolean("protection.blockcommands")) {
            return;
        }

        for (Outpost o : api.getOutposts()) {
            // Only the first outpost whose list holds the player is checked, because of the break
            // at the end of this block.
            if (o.getPlayers().contains(e.getPlayer())) {
                Player p = e.getPlayer();
                List<String> allowed = api.getConfig().getStringList("protection.allowedcommands");
                List<String> disallowed = api.getConfig().getStringList("protection.disallowedcommands");
                boolean allow = false;

                // A command counts as allowed when the message starts with "/" plus an entry,
                // ignoring case; this is a prefix test, so with "spawn" allowed both "/Spawn" and
                // "/spawnpoint" match.
                for (String cmd : allowed) {
                    if (e.getMessage().toLowerCase().startsWith("/" + cmd.toLowerCase())) {
                        allow = true;
                    }
                }

                // Disallowed entries are checked after allowed ones and reset the flag, so a
                // disallowed prefix wins: with "home" allowed and "homes" disallowed, "/homes" is
                // blocked while "/home" passes.
                for (String cmd : disallowed) {
                    if (e.getMessage().toLowerCase().startsWith("/" + cmd.toLowerCase())) {
                        allow = false;
                    }
                }

                // A command matching neither list keeps allow false and is blocked, so
                // allowedcommands works as a whitelist.
                if (!allow) {
                    e.setCancelled(true);
                    p.sendMessage(api.colorString(api.getMessageConfig().getString("disallowcommand")
                            .replace("%prefix%", api.getMessageConfig().getString("prefix"))
                            .replace("%command%", e.getMessage())));
                }
                break;
            }
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        if (e.isCancelled()) {
            return;
        }

        if (e.getPlayer().hasPermission("outposts.admin")) {
            return;
        }

        for (Outpost o : api.getOutposts()) {
            if (o.getPlayers().contains(e.getPlayer())) {
                // The key is read on every event, so config changes take effect without
                // re-registering the listener.
                if (!api.getConfig().getBoolean("protection.breakblocks")) {
                    e.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        if (e.isCancelled()) {
            return;
        }

        if (e.getPlayer().hasPermission("outposts.admin")) {
            return;
        }

        for (Outpost o : api.getOutposts()) {
            if (o.getPlayers().contains(e.getPlayer())) {
                if (!api.getConfig().getBoolean("protection.placeblocks")) {
                    e.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public void onMobSpawn(CreatureSpawnEvent e) {
        if (e.isCancelled()) {
            return;
        }

        // Mobs spawned with reason CUSTOM, which Bukkit uses for plugin spawns, are never blocked;
        // only other spawn reasons are filtered.
        if (e.getSpawnReason().equals(CreatureSpawnEvent.SpawnReason.CUSTOM)) {
            return;
        }

        for (Outpost o : api.getOutposts()) {
            // Outposts without a loaded world are skipped, and the world names must match before
            // the area test runs.
            if (o.getWorld() != null && e.getLocation().getWorld().getName().equals(o.getWorld().getName())) {
                if (api.isLocationInOutpostArea(o, e.getLocation())) {
                    if (!api.getConfig().getBoolean("protection.mobspawning")) {
                        e.setCancelled(true);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        if (e.isCancelled()) {
            return;
        }
        // Only ender pearl teleports are checked; teleports with any other cause pass, even into
        // an outpost.
        if (!e.getCause().equals(PlayerTeleportEvent.TeleportCause.ENDER_PEARL)) {
            return;
        }

        for (Outpost o : api.getOutposts()) {
            if (o.getWorld() != null && e.getTo().getWorld().getName().equals(o.getWorld().getName())) {
                if (api.isLocationInOutpostArea(o, e.getTo())) {
                    if (!api.getConfig().getBoolean("protection.enderpearls")) {
                        e.setCancelled(true);
                        e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("cannotgothere")
                                .replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                    }
                }
            }
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        // Players who may not fly and are not flying return at once, so the area test runs on
        // movement only for players who can fly.
        if (!e.getPlayer().getAllowFlight() && !e.getPlayer().isFlying()) {
            return;
        }

        if (e.isCancelled()) {
            return;
        }

        if (e.getPlayer().hasPermission("outposts.admin")) {
            return;
        }

        for (Outpost o : api.getOutposts()) {
            if (o.getWorld() != null && e.getTo().getWorld().getName().equals(o.getWorld().getName())) {
                if (api.isLocationInOutpostArea(o, e.getTo())) {
                    // Both flying and permission to fly are removed, so the player cannot take off
                    // again inside the area, and leaving the area does not give flight back here;
                    // the break stops after the first outpost that forbids flight, so the message
                    // is sent once.
                    if (!api.getConfig().getBoolean("protection.fly")) {
                        if (e.getPlayer().isFlying()) {
                            e.getPlayer().setFlying(false);
                        }
                        if (e.getPlayer().getAllowFlight()) {
                            e.getPlayer().setAllowFlight(false);
                        }
                        e.getPlayer().sendMessage(api.colorString(api.getMessageConfig().getString("cannotfly")
                                .replace("%prefix%", api.getMessageConfig().getString("prefix"))));
                        break;
                    }
                }
            }
        }
    }

    @EventHandler
    public void onFallDamage(EntityDamageEvent e) {
        if (e.isCancelled()) {
            return;
        }

        // Only fall damage to players is considered, tested at the entity's current location.
        if (e.getEntity() instanceof Player && e.getCause().equals(EntityDamageEvent.DamageCause.FALL)) {
            for (Outpost o : api.getOutposts()) {
                if (o.getWorld() == null) {
                    continue;
                }
                if (e.getEntity().getLocation().getWorld().getName().equals(o.getWorld().getName())) {
                    if (api.isLocationInOutpostArea(o, e.getEntity().getLocation())) {
                        if (!api.getConfig().getBoolean("protection.falldamage")) {
                            e.setCancelled(true);
                        }
                    }
                }
            }
        }
    }
}
