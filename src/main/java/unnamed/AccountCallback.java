/*
 * A single-method interface, so an anonymous class or lambda can implement it.
 */
package unnamed;

/** Receives the signed-in user's account from CallbackHub, on the main thread. */
public interface AccountCallback {
	void onAccount(String account);
}
