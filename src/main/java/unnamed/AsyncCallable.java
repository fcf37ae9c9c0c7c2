/*
 * A three-step contract: call runs once on a worker thread, then exactly one of onComplete or
 * onError runs on the main thread.
 */
package unnamed;

/** Work for AsyncExecutor: call() runs off the main thread, its result or failure comes back on it. */
public interface AsyncCallable<T> {
    T call() throws Exception;

    void onComplete(T result);

    void onError(Exception ex);
}
