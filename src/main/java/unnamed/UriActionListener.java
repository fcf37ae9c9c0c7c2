/*
 * Declares two Uri callbacks, each of which reports its outcome as a boolean.
 */
package unnamed;

import android.net.Uri;

/** A screen that handles the app's own URIs (handleUri) and loads web pages itself (loadUri). */
public interface UriActionListener {
    boolean handleUri(Uri uri);

    boolean loadUri(Uri uri);
}
