// Stand-in for the Bukkit API: a key such as minecraft:sharpness.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {

    public String getKey() {
        return key;
    }
}
