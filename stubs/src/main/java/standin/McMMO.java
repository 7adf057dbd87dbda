// Stand-in for the mcMMO plug-in: a broken block gains 10 XP through McMMOPlayerXpGainEvent (the player keeps what
// the event holds afterwards; "/mcstats" shows the total); a right click holding an axe or a sword activates
// Skull Splitter or Serrated Strikes through McMMOPlayerAbilityActivateEvent, announced unless cancelled.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.gmail.nossr50.events.experience.McMMOPlayerXpGainEvent;
import com.gmail.nossr50.events.skills.abilities.McMMOPlayerAbilityActivateEvent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class McMMO extends JavaPlugin implements Listener, CommandExecutor {
    private static final float XP_PER_BLOCK = 10;
    private final Map<UUID, Float> xp = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        getServer().addCommand(this, "mcstats").setExecutor(this);
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        if (e.isCancelled()) {
            return;
        }
        // mcMMO's XP depends on the skill and the block type, while this stub grants a flat 10 for
        // every uncancelled break.
        McMMOPlayerXpGainEvent gain = new McMMOPlayerXpGainEvent(e.getPlayer(), XP_PER_BLOCK);
        getServer().getPluginManager().callEvent(gain);
        if (!gain.isCancelled()) {
            xp.merge(e.getPlayer().getUniqueId(), gain.getRawXpGained(), Float::sum);
        }
    }

    @EventHandler
    public void onRightClick(PlayerInteractEvent e) {
        if (e.getItem() == null || (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK)) {
            return;
        }
        String type = e.getItem().getType().name();
        String ability = type.endsWith("_AXE") ? "Skull Splitter" : type.endsWith("_SWORD") ? "Serrated Strikes" : null;
        if (ability != null) {
            // In mcMMO a right click only readies the tool and the hit that follows activates the
            // ability, while here activation fires at once.
            McMMOPlayerAbilityActivateEvent activate = new McMMOPlayerAbilityActivateEvent(e.getPlayer());
            getServer().getPluginManager().callEvent(activate);
            if (!activate.isCancelled()) {
                e.getPlayer().sendMessage("**" + ability.toUpperCase() + " ACTIVATED**");
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player) {
            sender.sendMessage("mcMMO XP: " + xp.getOrDefault(((Player) sender).getUniqueId(), 0f).intValue());
        }
        return true;
    }
}
