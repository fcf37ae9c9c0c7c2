/*
 * Platform tag sent with server queries, as AppDataStore does for posters; Android is the only
 * value.
 */
package unnamed;

/** The platform a client runs on. */
public enum ClientType {
    Android
}
