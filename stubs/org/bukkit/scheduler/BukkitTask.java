// Stand-in for the Paper API: a scheduled task; the server runs it when its tick has come.
package org.bukkit.scheduler;

public class BukkitTask {

    private final Runnable runnable;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    /** period < 0: runs once. */
    public BukkitTask(Runnable runnable, long firstRun, long period) {
        this.runnable = runnable;
        this.nextRun = firstRun;
        this.period = period;
    }

    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }

    /** Runs the task when it is due at this tick, then plans its next run. */
    public void tick(long currentTick) {
        if (cancelled || nextRun > currentTick) return;
        if (period < 0) cancelled = true;
        else nextRun += period;
        runnable.run();
    }
}
