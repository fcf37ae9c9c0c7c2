/*
 * Pairs with ViewHost: injectViews must run only after the host's views exist.
 */
package unnamed;

/** Takes its views from a host once the host's views exist. */
public interface ViewInjectable {
    void injectViews(ViewHost host);
}
