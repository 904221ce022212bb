package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server's scheduler: asynchronous tasks run on a pool of daemon threads.
 */
public class BukkitScheduler {

    private final ExecutorService pool = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });
    private final Queue<Future<?>> started = new ConcurrentLinkedQueue<>();

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        // Returns no task and ignores the plug-in, while Bukkit returns a BukkitTask and refuses a
        // disabled plug-in.
        started.add(pool.submit(task));
    }

    /** Waits for every task started so far, and for those they start in turn. */
    public void awaitTasks() throws InterruptedException {
        Future<?> task;
        while((task = started.poll()) != null) {
            try {
                task.get();
            }catch(ExecutionException e) {
                e.getCause().printStackTrace();
            }
        }
    }
}
