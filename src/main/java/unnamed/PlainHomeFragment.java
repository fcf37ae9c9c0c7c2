/*
 * Home fragment without edit mode; exitEditMode always returns false.
 */
package unnamed;

public class PlainHomeFragment extends BaseHomeFragment {
    @Override
    public boolean exitEditMode() {
        return false;
    }
}
