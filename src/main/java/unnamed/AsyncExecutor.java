/*
 * Runs AsyncCallable work on a shared pool and posts the outcome back to the main thread's Looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncExecutor {
    /**
     * The cached pool grows with demand and reuses idle threads; daemon threads do not keep the
     * process alive.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "async");
        t.setDaemon(true);
        return t;
    });

    public static <T> void execute(final AsyncCallable<T> callable) {
        // Bound to the main Looper, so execute works from any calling thread.
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            try {
                final T result = callable.call();
                main.post(() -> callable.onComplete(result));
            } catch (final Exception e) {
                // Checked and runtime exceptions from call go to onError; Errors are not caught
                // here.
                main.post(() -> callable.onError(e));
            }
        });
    }
}
