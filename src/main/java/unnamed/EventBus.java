/*
 * Despite its name this class holds no subscribers: its single instance's setMessageCount writes
 * the count through a new PreferenceStore built on the application.
 */
package unnamed;

import com.belnevia.wisedu.application.LauncherApplication_;

/** The unread message count, kept in the config under "unread_count_message". */
public class EventBus {
    public static final String KEY_UNREAD = "unread_count_message";
    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void setMessageCount(long count) {
        new PreferenceStore(LauncherApplication_.getInstance()).setLong(KEY_UNREAD, count);
    }
}
