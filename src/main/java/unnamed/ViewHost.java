/*
 * Lets views be looked up by id without tying callers to one kind of host.
 */
package unnamed;

import android.view.View;

/** Something whose views can be looked up by id (a fragment's root view). */
public interface ViewHost {
    View findViewById(int id);
}
