// Stand-in for Bukkit's BlockEvent: a player did something to a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public abstract class BlockEvent {

    private final Block  block;
    private final Player player;

    protected BlockEvent(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    public Block getBlock()   { return block; }
    public Player getPlayer() { return player; }
}
