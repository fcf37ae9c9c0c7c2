/*
 * Lists the two upgrade policies a ClientVersion can carry.
 */
package unnamed;

/** Whether a newer version may be skipped (OPTIONAL) or must be installed (FORCE). */
public enum UpgradeType {
    OPTIONAL, FORCE
}
