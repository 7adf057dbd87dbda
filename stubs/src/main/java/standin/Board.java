// Stand-in for the FeatherBoard and AnimatedScoreboard plug-ins: each player's board of that plug-in is on or off,
// switched by "/fb on|off" or "/animatedscoreboard toggle on|off", and the player is told.
package standin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Board extends JavaPlugin implements CommandExecutor {
    private final String command;
    private final Set<UUID> off = new HashSet<>();

    public Board(String command) {
        this.command = command;
    }

    @Override
    public void onEnable() {
        getServer().addCommand(this, command).setExecutor(this);
    }

    public boolean isShown(Player player) {
        return !off.contains(player.getUniqueId());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        String state = args.length > 0 ? args[args.length - 1].toLowerCase() : "";
        boolean toggle = command.equals("fb") || (args.length == 2 && args[0].equalsIgnoreCase("toggle"));
        if (!(sender instanceof Player) || !toggle || !(state.equals("on") || state.equals("off"))) {
            sender.sendMessage("Usage: /" + command + (command.equals("fb") ? "" : " toggle") + " on|off");
            return true;
        }
        if (state.equals("on")) {
            off.remove(((Player) sender).getUniqueId());
        } else {
            off.add(((Player) sender).getUniqueId());
        }
        sender.sendMessage(getName() + " board " + state);
        return true;
    }
}
