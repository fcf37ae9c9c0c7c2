/*
 * getValue gives each sex a fixed number that differs from its ordinal: BOY has ordinal 0 but
 * value 1.
 */
package unnamed;

/** A user's sex: 1 man, 2 woman. */
public enum Gender {
    BOY(1), GIRL(2);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
