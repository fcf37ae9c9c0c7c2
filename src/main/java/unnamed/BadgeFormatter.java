/*
 * Caps badge text at three characters: 99 shows "99" and 100 shows "99+"; zero and negative counts
 * print as they are.
 */
package unnamed;

/**
 * The text of an unread-count badge: the count, or "99+" above 99.
 */
public class BadgeFormatter {

    public static String format(long count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
