// Stand-in for the Bukkit API: 41 slots; 0-8 hot bar (main hand 0), 9-35 storage,
// 36-39 boots, leggings, chestplate, helmet, 40 off hand. Empty slots are null.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[41];

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(slots, 36, 40);
    }

    public void setArmorContents(ItemStack[] items) {
        System.arraycopy(items, 0, slots, 36, 4);
    }

    public ItemStack getItemInMainHand() {
        return slots[0] != null ? slots[0] : new ItemStack(Material.AIR, 0);
    }

    public void setItemInOffHand(ItemStack item) {
        slots[40] = item;
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /** Removes up to each item's amount from stacks of the same type and enchantments. */
    public void removeItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.amount;
            for (int i = 0; i < slots.length && left > 0; i++) {
                ItemStack stack = slots[i];
                if (stack == null || stack.getType() != item.getType() || !stack.enchantments.equals(item.enchantments)) {
                    continue;
                }
                if (stack.amount <= left) {
                    left -= stack.amount;
                    slots[i] = null;
                } else {
                    stack.amount -= left;
                    left = 0;
                }
            }
        }
    }
}
