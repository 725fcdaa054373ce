// Stand-in for the Bukkit API: a few item types.
package org.bukkit;

public enum Material {
    AIR,
    DIAMOND_SWORD,
    BOW,
    DIAMOND_HELMET,
    DIAMOND_CHESTPLATE,
    DIAMOND_LEGGINGS,
    DIAMOND_BOOTS
}
