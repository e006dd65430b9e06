// Stand-in for the Paper API: the items a player carries, in the order they came, one stack a slot.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerInventory {

    private final List<ItemStack> items = new ArrayList<>();

    /** Each stack takes one of the 36 slots; what finds none is returned under its index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            // No merging into partial stacks, unlike Paper.
            if (items.size() < 36) items.add(add[i]);
            else left.put(i, add[i]);
        }
        return left;
    }

    public ItemStack[] getContents() { return items.toArray(new ItemStack[0]); }
}
