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

    public ItemStack getItemInOffHand() {
        return slots[40] != null ? slots[40] : new ItemStack(Material.AIR, 0);
    }

    public void setItemInOffHand(ItemStack item) {
        slots[40] = item;
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /** Removes up to each item's amount from similar stacks in slots 0-35 (not armour or off hand). */
    public void removeItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.amount;
            for (int i = 0; i < 36 && left > 0; i++) {
                ItemStack stack = slots[i];
                if (!item.isSimilar(stack)) {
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
