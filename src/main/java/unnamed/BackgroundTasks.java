/*
 * Delayed-task runner on one daemon thread: tasks run one at a time, so a slow task holds back
 * later ones even after their delay has passed.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs tasks off the main thread, one after another, each after its delay. */
public final class BackgroundTasks {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "background-tasks");
        t.setDaemon(true);
        return t;
    });

    private BackgroundTasks() {
    }

    public static void submit(Task task) {
        // The delay counts milliseconds from submission; a zero or negative delay runs as soon as
        // the thread is free.
        EXECUTOR.schedule(task::execute, task.delay, TimeUnit.MILLISECONDS);
    }

    public abstract static class Task {
        /**
         * Set once at construction; submit reads it when scheduling.
         */
        final long delay;

        public Task(String id, long delay, String serial) {
            this.delay = delay;
        }

        public abstract void execute();
    }
}
