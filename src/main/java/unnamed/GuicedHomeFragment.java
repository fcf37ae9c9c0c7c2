/*
 * Concrete home fragment that fills HomeFragment's fields by hand. onCreate installs its own
 * InjectionHelper while it injects, sets application and launcherHandler and restores needsSync,
 * and only then runs the parent onCreate, which needs application. onCreateView keeps the root
 * view so findViewById can serve injectViews, which looks up the workspace views and then calls
 * setupWorkspace. onViewCreated registers the fragment with its helper, and saveOrder wraps the
 * parent's work in a BackgroundTasks task.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshViewGroup;
import com.belnevia.bjlhdx.R;
import com.belnevia.sdk.ui.view.advance.lancher.CirclePageIndicator;
import com.belnevia.sdk.ui.view.advance.lancher.DragLayer;
import com.belnevia.widget.views.DynamicEmptyView;
import com.belnevia.wisedu.activity.theme.Workspace;
import com.belnevia.wisedu.application.LauncherApplication_;
import com.belnevia.wisedu.bean.launcher.LauncherHandler_;

public final class GuicedHomeFragment extends HomeFragment implements ViewHost, ViewInjectable {
    private View rootView;
    private final InjectionHelper injectionHelper = new InjectionHelper();

    @Override public void onCreate(Bundle bundle) {
        // replace returns the helper it displaced, and that helper is put back once the parent
        // onCreate has finished.
        InjectionHelper previous = InjectionHelper.replace(injectionHelper);
        // Injection must come before super.onCreate, because HomeFragment.onCreate calls
        // getAppDataStore and getIconProvider on application.
        initInjection(bundle);
        super.onCreate(bundle);
        InjectionHelper.replace(previous);
    }

    @Override public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so views looked up at those
        // times come back null.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass returns no view, fragment_home is inflated without attaching it, since
        // the fragment manager attaches the returned view itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return rootView;
    }

    @Override public void onDestroyView() {
        // Cleared so findViewById no longer returns views from a destroyed hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    private void initInjection(Bundle bundle) {
        InjectionHelper.inject(this);
        application = LauncherApplication_.getInstance();
        launcherHandler = LauncherHandler_.getInstance_(getActivity());
        restoreState(bundle);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injectionHelper.register(this);
    }

    @Override
    public void injectViews(ViewHost host) {
        dynamicEmptyView = (DynamicEmptyView) host.findViewById(R.id.dynamicEmptyView);
        workspace = (Workspace) host.findViewById(R.id.workspace);
        dragLayer = (DragLayer) host.findViewById(R.id.drag_layer);
        refreshLayout = (PullToRefreshViewGroup) host.findViewById(R.id.scrollview);
        pageIndicator = (CirclePageIndicator) host.findViewById(R.id.workspace_indicator);
        // setupWorkspace wires listeners into every view found above and may show the loading
        // view, so it must run after all five lookups.
        setupWorkspace();
    }

    @Override public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under KEY_ASYNC so that restoreState can read it back when the fragment is
        // re-created.
        bundle.putBoolean(KEY_ASYNC, needsSync);
    }

    private void restoreState(Bundle bundle) {
        // A null bundle, as on first creation, leaves needsSync at its field value.
        if (bundle != null) {
            needsSync = bundle.getBoolean(KEY_ASYNC);
        }
    }

    @Override public void saveOrder() {
        // The parent's saveOrder writes each item locally and calls the application service; here
        // that work runs inside a submitted task instead of inline.
        BackgroundTasks.submit(new BackgroundTasks.Task("", 0, "") {
            @Override public void execute() {
                try {
                    // The qualified super call reaches HomeFragment.saveOrder from inside the
                    // anonymous task; a plain saveOrder call would submit another task instead.
                    GuicedHomeFragment.super.saveOrder();
                } catch (Throwable e) {
                    // Any failure is handed to the default uncaught-exception handler for the
                    // current thread, instead of being thrown out of execute.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),e);
                }
            }
        });
    }
}
