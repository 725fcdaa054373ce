// Stand-in for the Bukkit API: an entity such as a zombie; it holds no permissions and ignores messages.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Entity implements CommandSender {

    private final String name;

    public Entity(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }
}
