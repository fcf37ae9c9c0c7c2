/*
 * Marker subtype of AsyncCallable, the type AsyncRunner.run accepts; it adds no methods.
 */
package unnamed;

public interface AsyncCall<T> extends AsyncCallable<T> {
}
