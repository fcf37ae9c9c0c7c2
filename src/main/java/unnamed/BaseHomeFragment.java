/*
 * Base for home fragments. In onCreate it takes the hosting activity as its listener when the
 * activity implements HomeFragmentListener, and in onStart it reports itself started to that
 * listener.
 */
package unnamed;

import android.os.Bundle;

public abstract class BaseHomeFragment extends ContentFragment {
    public HomeFragmentListener listener;

    @Override
    public void onGoAction() {
    }

    public boolean exitEditMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof HomeFragmentListener) {
            listener = (HomeFragmentListener) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (listener != null) {
            listener.onFragmentStarted(this);
        }
    }


}
