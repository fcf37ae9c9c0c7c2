/*
 * Keeps the home screen's app list and posters as JSON strings in a private SharedPreferences file
 * and hands them to a single registered Callbacks. loadItems can refresh both from the injected
 * services first. It chains the poster query after the app query and always ends in bind, whether
 * the calls succeed or fail. The static helpers edit the stored app list directly. Each reads,
 * changes and rewrites the whole list under the class lock, so these helpers never interleave with
 * each other.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnevia.scc.api.open.application.OApplicationService;
import com.belnevia.scc.api.open.poster.OPosterService;
import com.belnevia.widget.poster.Poster;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The user's home: the apps (in their order) and the posters, kept on the device and synced from the
 * server, bound to one Callbacks in the order startBinding, bindPosters, bindItems, finishBindingItems.
 */
public class AppDataStore {
    public interface Callbacks {
        void startBinding();

        void bindPosters(ArrayList<Poster> posters);

        void bindItems(ArrayList<AppItem> items);

        void finishBindingItems();
    }

    private static final String PREFS = "app_data_store";
    private static final Type APPS = new TypeToken<ArrayList<AppItem>>() {}.getType();
    private static final Type POSTERS = new TypeToken<ArrayList<Poster>>() {}.getType();
    private static final JsonMapper MAPPER = new JsonMapper();

    @Inject
    private OApplicationService.AsyncIface applicationService;
    @Inject
    private OPosterService.AsyncIface posterService;
    /**
     * Only one listener at a time; setCallbacks replaces it, and bind does nothing while it is
     * null.
     */
    private Callbacks callbacks;

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Clears only if the given listener is still the current one, so a stale screen cannot
     * unregister its replacement.
     */
    public void removeCallbacks(Callbacks callbacks) {
        if (this.callbacks == callbacks) {
            this.callbacks = null;
        }
    }

    /** Binds the stored apps and posters; with sync, first stores the server's (the stored ones if that fails). */
    public void loadItems(final Context context, final boolean bind, boolean sync) {
        // Without sync, binds straight from storage and makes no network call.
        if (!sync) {
            bind(context, bind);
            return;
        }
        applicationService.queryUserApplications(new Callback<ArrayList<AppItem>>() {
            @Override
            public void onComplete(ArrayList<AppItem> items) {
                // Apps are stored before the poster query, so they are kept even if the poster
                // call fails.
                write(context, "apps", items);
                // Asks for at most 10 online home posters for Android, ordered by ascending
                // position.
                PosterQuery query = new PosterQuery();
                query.setStatus(PosterStatus.ONLINE);
                query.setLocation(PosterLocation.HOME);
                query.setPlatform(ClientType.Android);
                query.setTPosterOrderAttr(PosterOrderAttr.POSITION);
                query.setTPosterOrderType(OrderType.ASC);
                query.setLimit(10);
                PosterQueryOptions options = new PosterQueryOptions();
                options.setBase(true);
                posterService.query(query, options, new Callback<PosterPage>() {
                    @Override
                    public void onComplete(PosterPage page) {
                        ArrayList<Poster> posters = new ArrayList<Poster>();
                        // Each poster keeps the server id, an image URL built from the file id
                        // through AvatarUrlBuilder, and the target URL as its uri.
                        for (PosterItem item : page.getItems()) {
                            Poster poster = new Poster();
                            poster.setId(item.getBase().getId());
                            poster.setUrl(AvatarUrlBuilder.getAvatarUrl(item.getBase().getIdFile()));
                            poster.setUri(item.getBase().getUrl());
                            posters.add(poster);
                        }
                        write(context, "posters", posters);
                        bind(context, bind);
                    }

                    @Override
                    public void onError(Exception error) {
                        // A poster failure still binds, using the apps just stored and the
                        // previously stored posters.
                        bind(context, bind);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                // An app-list failure is reported through ExceptionHandler, then the stored data
                // is bound, so the screen still fills without the server.
                ExceptionHandler.handle(context, error);
                bind(context, bind);
            }
        });
    }

    /**
     * Emits the four callbacks in fixed order; with bind false, loadItems only refreshes storage.
     */
    private void bind(Context context, boolean bind) {
        if (bind && callbacks != null) {
            callbacks.startBinding();
            // A missing posters key reads as "[]", an empty list.
            callbacks.bindPosters(MAPPER.<ArrayList<Poster>>fromJson(prefs(context).getString("posters", "[]"), POSTERS));
            callbacks.bindItems(items(context));
            callbacks.finishBindingItems();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void write(Context context, String key, Object value) {
        // commit writes synchronously, so a read that follows on the same thread sees the new
        // JSON.
        prefs(context).edit().putString(key, MAPPER.toJson(value)).commit();
    }

    /** The stored apps in their order. */
    private static ArrayList<AppItem> items(Context context) {
        // An absent key yields an empty list; the sort makes index the display order, e.g. stored
        // indexes 2, 0, 1 come back as 0, 1, 2.
        ArrayList<AppItem> items = MAPPER.fromJson(prefs(context).getString("apps", "[]"), APPS);
        Collections.sort(items, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem a, AppItem b) {
                return a.index - b.index;
            }
        });
        return items;
    }

    /** Stores the item's place (index) among the stored apps. */
    public static synchronized void saveItem(Context context, AppItem item) {
        // Matches by appId alone, so every stored entry for that app takes the new index.
        ArrayList<AppItem> items = items(context);
        for (AppItem stored : items) {
            if (stored.appId == item.appId) {
                stored.index = item.index;
            }
        }
        write(context, "apps", items);
    }

    /** Whether the app is among the stored apps. */
    public static synchronized boolean contains(Context context, long appId) {
        for (AppItem stored : items(context)) {
            if (stored.appId == appId) {
                return true;
            }
        }
        return false;
    }

    /** Stores the app last among the stored apps, unless it is there. */
    public static synchronized void addItem(Context context, AppItem item) {
        ArrayList<AppItem> items = items(context);
        // contains uses AppItem.equals, which needs both appId and id to match; a new item's index
        // is the current count, e.g. 3 stored items give index 3, placing it last.
        if (!items.contains(item)) {
            item.index = items.size();
            items.add(item);
            write(context, "apps", items);
        }
    }

    public static synchronized void deleteApp(Context context, long appId) {
        ArrayList<AppItem> items = items(context);
        // Walks backwards so that removing an entry does not skip the one after it; every entry
        // with that appId is removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).appId == appId) {
                items.remove(i);
            }
        }
        write(context, "apps", items);
    }

    public static synchronized void clear(Context context) {
        // Removes apps and posters alike, so later reads return empty lists.
        prefs(context).edit().clear().commit();
    }
}
