package progression.progressionjumprun;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;

/**
 * Repräsentiert einen aktiven Jump Run für einen Spieler.
 *
 * Jeder Spieler hat seinen eigenen PlayerRun mit einer festen
 * Blockfarbe, Richtung und Spawn-Queue.
 */
public class PlayerRun {

    /** Startposition des Druckknopfs */
    private final Location plateLocation;

    /** Aktuelle Richtung (Himmelsrichtung) */
    private BlockFace currentDirection;

    /** Zufällig gewählte Glasfarbe für diesen Lauf */
    private final Material glassMaterial;

    /** Alle gespawnten Blöcke dieser Run */
    private final List<Location> spawnedBlocks;

    /** Position des Blocks auf dem der Spieler gerade steht */
    private Location currentPlayerBlock;

    /** Anzahl durchlaufener Blöcke seit dem Start */
    private int blockCount;

    /** Ob der Lauf gerade aktiv ist (startet nach Countdown) */
    private boolean active;

    /** Ob der Spieler gerade im Countdown ist */
    private boolean inCountdown;

    // Mögliche Himmelsrichtungen
    private static final BlockFace[] DIRECTIONS = {
        BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };

    // Alle Glasblöcke aus denen zufällig gewählt wird
    private static final Material[] GLASS_TYPES = {
        Material.WHITE_STAINED_GLASS,
        Material.ORANGE_STAINED_GLASS,
        Material.MAGENTA_STAINED_GLASS,
        Material.LIGHT_BLUE_STAINED_GLASS,
        Material.YELLOW_STAINED_GLASS,
        Material.LIME_STAINED_GLASS,
        Material.PINK_STAINED_GLASS,
        Material.GRAY_STAINED_GLASS,
        Material.LIGHT_GRAY_STAINED_GLASS,
        Material.CYAN_STAINED_GLASS,
        Material.PURPLE_STAINED_GLASS,
        Material.BLUE_STAINED_GLASS,
        Material.BROWN_STAINED_GLASS,
        Material.GREEN_STAINED_GLASS,
        Material.RED_STAINED_GLASS,
        Material.BLACK_STAINED_GLASS
    };

    private static final Random RANDOM = new Random();

    public PlayerRun(Location plateLocation) {
        this.spawnedBlocks = new ArrayList<>();
        this.blockCount = 0;
        this.active = false;
        this.inCountdown = false;
        // The plate position is copied so later changes to the caller's Location cannot move this
        // run's start; the getter below hands out copies for the same reason.
        this.plateLocation = plateLocation.clone();

        // Zufällige Startrichtung und Farbe wählen
        this.currentDirection = DIRECTIONS[RANDOM.nextInt(DIRECTIONS.length)];
        // The colour is fixed for the whole run. removeOldestBlock and cleanup only clear blocks
        // that still have this material.
        this.glassMaterial = GLASS_TYPES[RANDOM.nextInt(GLASS_TYPES.length)];
    }

    public Location getPlateLocation() { return plateLocation.clone(); }
    public BlockFace getDirection() { return currentDirection; }
    public Material getGlassMaterial() { return glassMaterial; }
    /**
     * This returns the live list, not a copy. Callers rely on its order: index 0 is the block the
     * player stands on, and later entries are the blocks ahead.
     */
    public List<Location> getSpawnedBlocks() { return spawnedBlocks; }
    public Location getCurrentPlayerBlock() { return currentPlayerBlock; }
    public void setCurrentPlayerBlock(Location loc) { this.currentPlayerBlock = loc; }
    public int getBlockCount() { return blockCount; }
    public void incrementBlockCount() { blockCount++; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isInCountdown() { return inCountdown; }
    public void setInCountdown(boolean inCountdown) { this.inCountdown = inCountdown; }

    /**
     * Ändert die Richtung zufällig (von geradeaus, links abbiegen oder rechts abbiegen).
     *
     * Wahrscheinlichkeit:
     * - 60% geradeaus
     * - 20% links
     * - 20% rechts
     */
    public void updateDirection() {
        // roll is 0..99. 0-59 (60 values) keeps the direction, 60-79 (20) turns left and 80-99
        // (20) turns right.
        int roll = RANDOM.nextInt(100);
        if (roll >= 60 && roll < 80) {
            // 20% links abbiegen
            currentDirection = turnLeft(currentDirection);
        } else if (roll >= 80) {
            // 20% rechts abbiegen
            currentDirection = turnRight(currentDirection);
        }
        // 60% geradeaus - keine Änderung
    }

    /**
     * Fügt einen Block zur Queue hinzu.
     */
    public void addSpawnedBlock(Location loc) {
        // A copy is stored so the caller cannot shift a queued position afterwards.
        spawnedBlocks.add(loc.clone());
    }

    /**
     * Löscht den ältesten Block aus der Queue (wenn Spieler ihn betritt).
     */
    public void removeOldestBlock() {
        if (!spawnedBlocks.isEmpty()) {
            Location oldest = spawnedBlocks.remove(0);
            // The block is only turned to air if it still holds this run's glass, so a block that
            // was changed in the meantime is left alone.
            if (oldest.getBlock().getType() == glassMaterial) {
                oldest.getBlock().setType(Material.AIR);
            }
        }
    }

    /**
     * Löscht alle gespawnten Blöcke (beim Beenden des Runs).
     */
    public void cleanup() {
        for (Location loc : spawnedBlocks) {
            if (loc.getBlock().getType() == glassMaterial) {
                loc.getBlock().setType(Material.AIR);
            }
        }
        // The list is cleared after the loop, so a second cleanup finds nothing to remove.
        // inCountdown is not reset here.
        spawnedBlocks.clear();
        active = false;
    }

    /**
     * Gibt die Startposition des Spielers über der Pressure Plate zurück.
     *
     * @param height Spawn-Höhe über der Pressure Plate
     */
    public Location getStartLocation(int height) {
        Location spawnLoc = plateLocation.clone();
        // Y auf Höhe der Pressure Plate + height
        spawnLoc.setY(plateLocation.getY() + height);
        // In Blockmitte zentrieren
        spawnLoc.setX(spawnLoc.getBlockX() + 0.5);
        // This centres the player on the block, e.g. block X 10 becomes 10.5.
        spawnLoc.setZ(spawnLoc.getBlockZ() + 0.5);
        return spawnLoc;
    }

    /**
     * Gibt die Startposition des Glas-Startblocks zurück.
     * Der Startblock liegt eine Block-Ebene unter der Spawn-Höhe.
     * Der Spieler steht dann mit seinen Füßen auf diesem Block.
     *
     * @param height Spawn-Höhe über Plate (z.B. 1)
     */
    public Location getStartBlockLocation(int height) {
        // Example: plate Y 64 and height 1 give glass at Y 64 and the player's feet at Y 65.
        Location blockLoc = plateLocation.clone();
        // Glasblock liegt direkt unter der Spawn-Höhe
        // Spieler steht auf Plate + height → Glasblock bei Plate + height - 1
        blockLoc.setY(plateLocation.getY() + height - 1);
        // Auf Blockkoordinaten runden (ohne Mitte-Offset)
        return blockLoc.getBlock().getLocation();
    }

    /**
     * Berechnet die Position des nächsten Blocks basierend auf:
     * - Aktueller Richtung
     * - Zufälliger Distanz (2 bis maxJumpDistance)
     * - Zufälliger Höhenänderung (-maxHeightDiff bis +maxHeightDiff)
     *
     * @param from Letzte bekannte Position
     * @param maxJumpDistance Maximale Sprungdistanz
     * @param maxHeightDiff Maximaler Höhenunterschied
     * @return Position des nächsten Blocks
     */
    public Location generateNextBlock(Location from, int maxJumpDistance, int maxHeightDiff) {
        // Zufällige Distanz zwischen 2 und maxJumpDistance
        int distance = 2 + RANDOM.nextInt(Math.max(1, maxJumpDistance - 1));

        // Zufällige Höhenänderung
        int heightChange = RANDOM.nextInt(maxHeightDiff * 2 + 1) - maxHeightDiff;

        // Distance is 2..maxJumpDistance, e.g. 4 gives nextInt(3)+2 = 2..4, and any value of 2 or
        // less always gives 2. heightChange is -maxHeightDiff..+maxHeightDiff, e.g. 1 gives -1..1.
        // maxHeightDiff must not be negative, or the bound drops to 0 or below and nextInt throws.
        Location next = from.clone();

        // Bewegung in aktuelle Richtung
        next.setX(next.getBlockX() + currentDirection.getModX() * distance);
        // getBlockX/getBlockZ floor the start, so a centre offset on from is dropped. The four
        // horizontal faces have modY 0, so only heightChange moves Y.
        next.setZ(next.getBlockZ() + currentDirection.getModZ() * distance);
        next.setY(next.getBlockY() + heightChange);

        // Blockposition (ohne Mitte-Offset) - wird für setType gebraucht
        return next.getBlock().getLocation();
    }

    // --- Richtungs-Hilfsmethoden ---

    private BlockFace turnLeft(BlockFace face) {
        // The default branch returns the face unchanged for non-horizontal faces. DIRECTIONS only
        // holds the four horizontal ones.
        return switch (face) {
            case NORTH -> BlockFace.WEST;
            case WEST -> BlockFace.SOUTH;
            case SOUTH -> BlockFace.EAST;
            case EAST -> BlockFace.NORTH;
            default -> face;
        };
    }

    private BlockFace turnRight(BlockFace face) {
        return switch (face) {
            case NORTH -> BlockFace.EAST;
            case EAST -> BlockFace.SOUTH;
            case SOUTH -> BlockFace.WEST;
            case WEST -> BlockFace.NORTH;
            default -> face;
        };
    }
}
