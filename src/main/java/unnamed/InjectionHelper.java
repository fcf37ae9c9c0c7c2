/*
 * Runs the application's field injection on any object. While a helper is installed with replace,
 * it also collects ViewInjectable objects so that register can later give them a host's views. The
 * current helper is a single static slot; replace returns the previous helper so it can be put
 * back. Objects injected while no helper is current are never given views.
 */
package unnamed;

import com.belnevia.wisedu.application.LauncherApplication_;

import java.util.ArrayList;
import java.util.List;

/**
 * Injects an object's @Inject fields and, while this helper is the current one, keeps the object if it
 * takes views, to hand it the views once the host registers.
 */
public class InjectionHelper {
    private static InjectionHelper current;
    private final List<ViewInjectable> injectables = new ArrayList<ViewInjectable>();

    /** Makes the helper the current one; returns the one before. */
    public static InjectionHelper replace(InjectionHelper helper) {
        InjectionHelper previous = current;
        current = helper;
        return previous;
    }

    public static void inject(Object target) {
        LauncherApplication_.getInstance().inject(target);
        if (current != null && target instanceof ViewInjectable) {
            // The list keeps duplicates, so an object injected twice is handed its views twice.
            current.injectables.add((ViewInjectable) target);
        }
    }

    /** The host's views exist: each kept object takes its views. */
    public void register(ViewHost host) {
        for (ViewInjectable injectable : injectables) {
            injectable.injectViews(host);
        }
    }
}
