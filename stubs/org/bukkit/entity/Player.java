// Stand-in for the Paper API: an online player; what it sees and hears is printed as "[NAME] ..." lines.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements CommandSender, Entity {

    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private boolean op;
    private String actionBar;

    public Player(UUID uuid, String name, Location location) {
        super(uuid, name);
        this.location = location;
    }

    private void show(String line) {
        System.out.println("[" + getName() + "] " + ChatColor.stripColor(line));
    }

    @Override
    public void sendMessage(String message) { show(message); }

    /**
     * Any permission is op status here; Paper also honours granted permissions.
     */
    @Override
    public boolean hasPermission(String permission) { return op; }

    public void setOp(boolean op) { this.op = op; }

    /** As on Paper, also true for the object of an earlier login while the player is online again. */
    public boolean isOnline() { return Bukkit.getPlayer(getUniqueId()) != null; }

    public PlayerInventory getInventory() { return inventory; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    /** Where the console's move puts the feet. */
    public void setLocation(Location location) { this.location = location.clone(); }

    /**
     * Always succeeds; Paper fires a teleport event that may cancel it.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        show("teleport " + to.getX() + " " + to.getY() + " " + to.getZ() + " yaw " + to.getYaw());
        return true;
    }

    public void setGameMode(GameMode mode) { show("gamemode " + mode); }

    public void playSound(Location location, Sound sound, float volume, float pitch) { show("sound " + sound); }

    /** A repeated action bar stays on screen and is not printed again. */
    public void sendActionBar(Component message) {
        String text = ((TextComponent) message).content();
        if (!text.equals(actionBar)) show("actionbar: " + (actionBar = text));
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title: " + title + " | " + subtitle);
    }
}
