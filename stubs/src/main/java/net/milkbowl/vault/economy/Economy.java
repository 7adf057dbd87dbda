// Stand-in for Vault's Economy service: player balances in memory, handed out by the Vault stand-in.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public double getBalance(Player player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public void depositPlayer(Player player, double amount) {
        balances.put(player.getUniqueId(), getBalance(player) + amount);
    }

    public void withdrawPlayer(Player player, double amount) {
        depositPlayer(player, -amount);
    }
}
