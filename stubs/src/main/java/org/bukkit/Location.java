// Stand-in for the Bukkit API: a position in the one world of the stand-in server.
package org.bukkit;

import org.bukkit.block.Block;

public record Location(double x, double y, double z) {

    public Block getBlock() {
        return new Block((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
