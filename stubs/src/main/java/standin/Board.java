// Stand-in for the FeatherBoard and AnimatedScoreboard plug-ins: "/fb on|off" or "/animatedscoreboard toggle on|off"
// switches a player's board of that plug-in, and the player is told (the console draws no board).
package standin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Board extends JavaPlugin implements CommandExecutor {
    private final String command;

    public Board(String command) {
        this.command = command;
    }

    @Override
    public void onEnable() {
        getServer().addCommand(this, command).setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        String state = args.length > 0 ? args[args.length - 1].toLowerCase() : "";
        boolean toggle = command.equals("fb") || (args.length == 2 && args[0].equalsIgnoreCase("toggle"));
        if (!(sender instanceof Player) || !toggle || !(state.equals("on") || state.equals("off"))) {
            sender.sendMessage("Usage: /" + command + (command.equals("fb") ? "" : " toggle") + " on|off");
            return true;
        }
        sender.sendMessage(getName() + " board " + state);
        return true;
    }
}
