// Stand-in for the Paper API: the items a player carries, in the order they came.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerInventory {

    private final List<ItemStack> items = new ArrayList<>();

    /** Everything fits: nothing is left over. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        items.addAll(List.of(add));
        return new HashMap<>();
    }

    public ItemStack[] getContents() { return items.toArray(new ItemStack[0]); }
}
