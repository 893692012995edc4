// Stand-in for the Paper API: 36 slots, armour and off hand.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public ItemStack getItem(EquipmentSlot slot) { return equipment.get(slot); }
    public void setItem(EquipmentSlot slot, ItemStack item) { equipment.put(slot, item); }
    public ItemStack getItemInOffHand() { return equipment.get(EquipmentSlot.OFF_HAND); }
    public void setItemInOffHand(ItemStack item) { equipment.put(EquipmentSlot.OFF_HAND, item); }
    /**
     * 36 slots only; Bukkit adds armour and off hand.
     */
    public ItemStack[] getContents() { return slots.clone(); }

    /** Puts each stack into the first free slot; what does not fit comes back by its argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Stacks never merge into matching ones here, as Bukkit does first.
            int free = Arrays.asList(slots).indexOf(null);
            if (free < 0) left.put(i, items[i]); else slots[free] = items[i];
        }
        return left;
    }

    public void clear() {
        Arrays.fill(slots, null);
        equipment.clear();
    }
}
