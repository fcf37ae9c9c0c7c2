/*
 * One home-screen app, stored as JSON by AppDataStore. iconBitmap is transient, which keeps the
 * cached image out of Java and Gson serialization.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * An app on the user's home: as the server lists it and as the local store keeps it. id -1 marks the
 * "add app" placeholder.
 */
public class AppItem {
    public long id;
    public long appId;
    public String title;
    public String openUrl;
    public String iconUrl;
    /**
     * Position on the home screen; AppDataStore sorts by it in ascending order.
     */
    public int index;
    public int newVersion;
    public int unReadNum;
    public transient Bitmap iconBitmap;

    @Override
    public boolean equals(Object o) {
        return o instanceof AppItem && ((AppItem) o).appId == appId && ((AppItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Uses appId only, which stays consistent with equals because equal items share appId.
        return (int) (appId ^ (appId >>> 32));
    }

    @Override
    public String toString() {
        return "AppItem[" + appId + " " + title + " " + index + "]";
    }
}
