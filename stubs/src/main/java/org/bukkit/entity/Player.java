// Stand-in for the Bukkit API: a player; messages and sounds print to the server's console.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity {

    private final PrintStream out;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    /**
     * Never changes; Bukkit's getLocation follows the player.
     */
    private final Location location = new Location(0.5, 64, 0.5);

    public Player(String name, PrintStream out, Collection<String> permissions) {
        super(name);
        this.out = out;
        this.permissions = Set.copyOf(permissions);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + getName() + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only names given at join count; Bukkit also applies permission defaults.
        return permissions.contains(permission);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        out.println("[" + getName() + "] sound " + sound + " " + volume + " " + pitch);
    }

    /** No client is connected, so there is nothing to resend. */
    public void updateInventory() {
    }
}
