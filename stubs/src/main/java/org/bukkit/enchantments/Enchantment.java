// Stand-in for the Bukkit API: a few enchantments.
package org.bukkit.enchantments;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Enchantment {
    SHARPNESS,
    POWER,
    PROTECTION,
    UNBREAKING;

    public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
    }
}
