// Stand-in for the Bukkit API: a block, equal to another at the same coordinates.
package org.bukkit.block;

public record Block(int x, int y, int z) {
}
