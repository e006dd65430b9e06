// Stand-in for the Paper API: the materials the plug-in and its monthly.yml use.
package org.bukkit;

import java.util.Locale;

/**
 * Only these names resolve; other valid materials give null here, unlike Bukkit.
 */
public enum Material {
    AIR, STONE, DIAMOND, GOLD_INGOT, IRON_INGOT, LIGHT_WEIGHTED_PRESSURE_PLATE,
    WHITE_STAINED_GLASS, ORANGE_STAINED_GLASS, MAGENTA_STAINED_GLASS, LIGHT_BLUE_STAINED_GLASS,
    YELLOW_STAINED_GLASS, LIME_STAINED_GLASS, PINK_STAINED_GLASS, GRAY_STAINED_GLASS,
    LIGHT_GRAY_STAINED_GLASS, CYAN_STAINED_GLASS, PURPLE_STAINED_GLASS, BLUE_STAINED_GLASS,
    BROWN_STAINED_GLASS, GREEN_STAINED_GLASS, RED_STAINED_GLASS, BLACK_STAINED_GLASS;

    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
