// Stand-in for the Bukkit API: a stack of items with its enchantments.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    int amount;
    final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.enchantments.equals(enchantments);
    }

    /** A new meta holding a copy of the enchantments; null for AIR. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : new ItemMeta(enchantments);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    /** Adds an enchantment at any level. */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public void removeEnchantment(Enchantment enchantment) {
        enchantments.remove(enchantment);
    }
}
