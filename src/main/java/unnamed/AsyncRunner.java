/*
 * Thin entry point that hands an AsyncCall to AsyncExecutor, which runs it off the main thread.
 */
package unnamed;

public class AsyncRunner {
    public static <T> void run(AsyncCall<T> call) {
        AsyncExecutor.execute(call);
    }
}
