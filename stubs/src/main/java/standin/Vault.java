// Stand-in for the Vault plug-in: registers the in-memory Economy with the services manager; the console's
// "eco give <player> <amount>" pays an online player and a player's "/balance" shows what it holds.
package standin;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin implements CommandExecutor {
    private final Economy economy = new Economy();

    @Override
    public void onEnable() {
        // Vault itself holds no balances and adds no eco or balance commands, while this stub
        // keeps the money and answers both commands.
        getServer().getServicesManager().register(Economy.class, economy);
        getServer().addCommand(this, "eco").setExecutor(this);
        getServer().addCommand(this, "balance").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equals("balance") && sender instanceof Player) {
            sender.sendMessage("Balance: $" + economy.getBalance((Player) sender));
        } else if (cmd.getName().equals("eco") && args.length == 3 && args[0].equalsIgnoreCase("give") && sender.hasPermission("vault.eco")) {
            Player target = getServer().getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("Player " + args[1] + " is not online.");
                return true;
            }
            economy.depositPlayer(target, Double.parseDouble(args[2]));
            sender.sendMessage("Gave $" + args[2] + " to " + target.getName() + ".");
        } else {
            sender.sendMessage(cmd.getName().equals("eco") ? "Usage: eco give <player> <amount>" : "Usage: /balance");
        }
        return true;
    }
}
