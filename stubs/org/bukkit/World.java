// Stand-in for the Paper API: the one world "world"; every block starts as AIR, each change is printed.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {

    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    public String getName() { return "world"; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
        System.out.println("[world] " + x + " " + y + " " + z + " " + type);
    }

    /**
     * Only prints the drop and returns nothing, while Paper spawns an item entity and returns it.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        System.out.println("[world] drop " + item.getType() + " x" + item.getAmount()
                + " at " + location.getX() + " " + location.getY() + " " + location.getZ());
    }
}
