// Stand-in for the Paper API: the game modes the plug-in sets.
package org.bukkit;

public enum GameMode {
    SURVIVAL, ADVENTURE
}
