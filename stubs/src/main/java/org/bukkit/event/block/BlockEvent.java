// Stand-in for Bukkit's BlockEvent: an event about a block, here always one a player acts on.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public abstract class BlockEvent extends PlayerEvent {
    private final Block block;

    protected BlockEvent(Block block, Player player) {
        super(player);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
