/*
 * A one-value enum: PHONE is the only device kind.
 */
package unnamed;

/** The device an app is made for. */
public enum DeviceType {
	PHONE
}
