/*
 * Home screen fragment that shows a poster carousel above a draggable grid of app tiles inside a
 * pull-to-refresh scroll view, and opens posters and apps through the injected launcher handler.
 * Data arrives through the AppDataStore callbacks: startBinding clears the grid and stops the
 * carousel, bindPosters and bindItems fill them, and finishBindingItems ends the refresh spinner
 * and the loading view. Loads are started from onActivityCreated, from onResume when a sync is
 * pending or the account token changed, from pull-to-refresh, and from the application status
 * listener. A long click puts the grid into edit mode, where a click offers removal and leaving
 * edit mode saves the order.
 */
package com.belnevia.wisedu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.belnevia.bjlhdx.R;
import com.belnevia.jslibrary.Utility;
import com.belnevia.scc.api.open.application.OApplicationService;
import com.belnevia.scc.api.open.poster.OPosterService;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.sdk.ui.view.advance.lancher.DragLayer;
import com.belnevia.sdk.ui.view.advance.lancher.Folder;
import com.belnevia.sdk.ui.view.advance.sliding.SlidingMenu;
import com.belnevia.widget.poster.Poster;
import com.belnevia.widget.poster.PosterView;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.widget.views.DynamicEmptyView;
import com.belnevia.wisedu.activity.app.AppListActivity;
import com.belnevia.wisedu.activity.theme.FragmentInstaniateActivity_;
import com.belnevia.wisedu.application.LauncherApplication;
import com.belnevia.wisedu.bean.launcher.LauncherHandler;
import com.belnevia.wisedu.bean.launcher.UriMatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.TerminalParam;
import unnamed.ContentFragment;
import unnamed.PreferenceStore;
import unnamed.DragController;
import unnamed.IconProvider;
import unnamed.BadgeFormatter;
import unnamed.CustomDialog.SimpleDialogBuilder;
import unnamed.AppFolderAdapter;
import unnamed.AppDataStore;
import unnamed.ThemeSettings;
import unnamed.AvatarUrlBuilder;
import unnamed.Logger;
import unnamed.AppItem;

public class MainFragment extends ContentFragment implements
        android.view.View.OnTouchListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AppDataStore.Callbacks, PullToRefreshBase.OnRefreshListener<ScrollView>,
        Folder.OnSpaceAreaListener, PosterView.OnItemClickListener {
    private static final String TAG = "MainFragment";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so
     * destroying an older fragment never wipes a newer fragment's reference.
     */
    public static MainFragment instance;

    private Folder appFolder;

    private AppFolderAdapter appAdapter;

    private PosterView<Poster> posterView;

    private PullToRefreshScrollView refreshLayout;

    private BadgeView messageBadge;

    private View leftActionView;

    private Activity mActivity;

    private Dialog removeDialog;

    @Override
    public void onItemClick(View v, Object t) {
        // The carousel listener hands the item as Object, so it is cast back to the Poster type
        // this view was filled with in bindPosters.
        openPoster(v, (Poster) t);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for the ThemeSettings lookups and for building the badge view; onAttach runs before
        // onCreate and onCreateView, so those can rely on it.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Static reference to the latest created instance, cleared in its onDestroy.
        instance = this;

        config = getConfig();
        appIconLoader = ((LauncherApplication) getApplication()).getIconProvider();
        // The store is given this fragment as its callback target, which is why onDestroy removes
        // it again.
        appDataLoader = ((LauncherApplication) getApplication())
                .getAppDataStore(MainFragment.this);
        mApplication = (LauncherApplication) getApplication();
        mApplication.addStatusListener(mStatusListener);
        // Forces the first onResume to do a full (true, true) load and makes onActivityCreated
        // show the loading view.
        pendingSync = true;
    }

    /**
     * Of the three notifications, only a hybrid install change does anything: it reloads with the
     * same flags as the first load in onActivityCreated.
     */
    private LauncherApplication.StatusListener mStatusListener = new LauncherApplication.StatusListener() {

        @Override
        public void onDownloadStatusChanged() {

        }

        @Override
        public void onAppInstallStatusChanged() {
        }

        @Override
        public void onHyBirdInstallStatusChanged() {
            appDataLoader
                    .loadItems(MainFragment.this.getApplication(), true, false);
        }
    };

    /**
     * True when no token was stored yet or the stored one differs from the current one; for
     * example stored "a" and current "b" gives true, and stored null always gives true.
     */
    private boolean needsTokenSync() {
        String tokenOld = config.getString("sync_token",
                null);
        String tokenNow = AccountManager.getInstance(getActivity())
                .getToken();
        return tokenOld == null || !tokenOld.equals(tokenNow);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Holds on the first pass after onCreate; if the view is rebuilt later without a new
        // onCreate, onResume has already cleared the flag and the loading view stays hidden.
        if (pendingSync) {
            dynamicEmptyView.showLoading();
        }
        appDataLoader
                .loadItems(MainFragment.this.getApplication(), true, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        // The current token is stored before the load, so a later resume with the same token and
        // no pending sync skips reloading.
        if (pendingSync || needsTokenSync()) {
            // update token
            config.setString("sync_token",
                    AccountManager.getInstance(getActivity())
                            .getToken());

            appDataLoader
                    .loadItems(MainFragment.this.getApplication(), true, true);
            // Cleared here, so later resumes reload only when the token changes.
            pendingSync = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        posterView.stopAutoPlay();
        // If the grid was still in edit mode, leaving it here also saves the tile order.
        exitEditMode();
    }

    private void showRemoveDialog(final int position, final long appId, final String openUrl) {
        // The dialog is cached and cleared by either button or a cancel. A later call then builds
        // a fresh one for the new position.
        if (removeDialog == null) {
            SimpleDialogBuilder builder = new SimpleDialogBuilder(
                    getActivity());
            builder.setTitle(getResources().getString(
                    R.string.app_remove_dialog_title));
            builder.setMessage(getResources().getString(
                    R.string.app_remove_dialog_message));
            builder.setPositiveButton(getResources().getString(R.string.dialog_positive),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // Removes the tile from the grid by its position, then the locally
                            // stored app, then asks the server to drop the app from the user's
                            // applications with no callback, and finally deletes the cached script
                            // folder for its open URL.
                            appAdapter.removeItem(position);
                            AppDataStore.deleteApp(getActivity(), appId);
                            mApplicationIface.removeUserApplications(Collections.singleton(appId), null);
                            clearJsCache(openUrl);
                            removeDialog.dismiss();
                            removeDialog = null;
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.dialog_negative),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                            removeDialog = null;
                        }
                    });

            removeDialog = builder.create();
            removeDialog.setOnCancelListener(dialog -> removeDialog = null);
        }

        removeDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflateLayout(R.layout.activity_main_fragment);
        Folder folder = (Folder) view.findViewById(R.id.folder);
        PosterView posterPanel = (PosterView) view.findViewById(R.id.poster);

        // poster height is 9/16 of the screen width
        int heightSize = (int) (0.5625 * terminalParam
                .getWidth());
        Logger.getInstance().d(
                "onCreateView heightSize:" + heightSize + " "
                        + terminalParam.getWidth() + " "
                        + terminalParam.getHeight());
        // For a width of 1080 the height is 0.5625 × 1080 = 607.5, truncated to 607 pixels, while
        // the width fills the parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, heightSize);
        posterPanel.setLayoutParams(lp);

        DragLayer mDragLayer = (DragLayer) view
                .findViewById(R.id.drag_layer);
        PullToRefreshScrollView scrollLayout = (PullToRefreshScrollView) view
                .findViewById(R.id.scrollvew);
        dynamicEmptyView = (DynamicEmptyView) view
                .findViewById(R.id.dynamicEmptyView);

        // The controller and the drag layer are linked in both directions, and the folder is given
        // the same controller plus the ScrollView inside the pull-to-refresh wrapper.
        DragController mDragController = new DragController(
                getApplication());
        mDragLayer.setDragController(mDragController);
        mDragController.setDragLayer(mDragLayer);

        folder.setDragController(mDragController);
        folder.setScrollView(scrollLayout.getRefreshableView());
        folder.setOnItemClickListener(this);
        folder.setOnItemLongClickListener(this);
        folder.setOnSpaceAreaListener(this);

        scrollLayout.setOnRefreshListener(this);
        posterPanel.setOnItemClickListener(this);
        // Touches on the inner ScrollView reach onTouch, which passes up and cancel events on to
        // the folder.
        scrollLayout.getRefreshableView()
                .setOnTouchListener(this);

        // These fields are set only here, and onPause, exitEditMode and the binding callbacks use
        // them, so those calls depend on onCreateView having run.
        appFolder = folder;
        posterView = posterPanel;
        refreshLayout = scrollLayout;
        if (ThemeSettings.getThemeMode(mActivity) != 0) {
            scrollLayout.setBackgroundResource(R.drawable.com_bg);
        } else {
            scrollLayout.setBackgroundResource(R.drawable.com_bg);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering both listeners stops the data store and the application from calling into
        // this fragment once it is destroyed.
        appDataLoader.removeCallbacks(MainFragment.this);
        mApplication.removeStatusListener(mStatusListener);
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Returns true when the folder was not in edit mode and nothing closed, false when edit mode
     * was closed. On closing, the adapter leaves edit mode, the sliding menu is enabled again in
     * theme mode 0, the carousel restarts and the order is saved.
     */
    public boolean exitEditMode() {
        boolean nothingToClose = true;

        if (appFolder.closeEditMode()) {
            appAdapter.exitEditMode();
            if (ThemeSettings.getThemeMode(mActivity) == 0) {
                getSlidingMenu().setSlidingEnabled(true);
            }
            posterView.startAutoPlay();

            appAdapter.saveOrder(true);
            nothingToClose = false;
        }

        return nothingToClose;
    }

    public boolean isInEditMode() {
        return appFolder.isInEditMode();
    }

    /**
     * Posters with a null or empty URI do nothing; otherwise a view is reported to the poster
     * service with no callback before the URI is opened.
     */
    public void openPoster(View v, Poster poster) {
        String uri = poster.getUri();
        Log.i(TAG, "onItemClickChanged t = " + poster.getUri());
        if (uri != null && !TextUtils.isEmpty(uri)) {

            posterService.addPosterView(poster.getId(), null);
            launcherHandler.start(getActivity(),
                    poster.getUri());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            final int position, long id) {

        // Clicks that come before the first bindItems have no adapter to read from and are
        // ignored.
        if (appAdapter == null) {
            return;
        }

        if (!appFolder.isInEditMode()) {
            Logger.getInstance().d(appAdapter.getItem(position));

            // A positive newVersion offers a choice: update now opens the "app" business URI built
            // from the app id, while later opens the app's normal open URL. Only the path without
            // an update records the open URL through AvatarUrlBuilder.
            if (appAdapter.getItem(position).newVersion > 0) {
                new SimpleDialogBuilder(getActivity())
                        .setTitle(R.string.app_update_title)
                        .setMessage(getString(
                                R.string.app_update_content,
                                appAdapter
                                        .getItem(position).title))
                        .setPositiveButton(R.string.app_update_now,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The item is read again from the adapter when the button
                                        // is pressed, using the position captured at click time.
                                        openApp(
                                                UriMatch
                                                        .getBizUri(
                                                                "app",
                                                                appAdapter
                                                                        .getItem(position).appId),
                                                appAdapter
                                                        .getItem(position));
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.app_update_later,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        openApp(
                                                appAdapter
                                                        .getItem(position).openUrl,
                                                appAdapter
                                                        .getItem(position));
                                        dialog.dismiss();
                                    }
                                }).create().show();
            } else {
                AvatarUrlBuilder.record(
                        getActivity(),
                        appAdapter.getItem(position).openUrl);
                openApp(appAdapter.getItem(position).openUrl,
                        appAdapter.getItem(position));
            }

        } else {
            // In edit mode a click does not open the app; it asks whether to remove it.
            showRemoveDialog(position,
                    appAdapter.getItem(position).appId,
                    appAdapter.getItem(position).openUrl);
        }

    }


    private void openApp(String url, AppItem appItem) {
        Map<String, String> params = new HashMap<String, String>();
        // Every launch carries the app id as text and the title, under the keys "id" and "name".
        params.put("id", String.valueOf(appItem.appId));
        params.put("name", appItem.title);
        launcherHandler
                .start(getActivity(), url, params);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        boolean consumed = true;

        Log.i(TAG,
                "onItemLongClick title = "
                        + appAdapter.getItem(position).title);
        // A placeholder tile reports the long click as consumed and never starts edit mode; any
        // other tile enters edit mode if needed and reports it as not consumed.
        if (appAdapter
                .isPlaceholderItem(appAdapter.getItem(position))) {
            consumed = true;
        } else {
            if (!appFolder.isInEditMode()) {
                // Sliding is turned off while editing only in theme mode 0, matching exitEditMode,
                // which turns it back on only in that mode.
                if (ThemeSettings.getThemeMode(mActivity) == 0) {
                    getSlidingMenu().setSlidingEnabled(false);
                }
                appAdapter.enterEditMode();
                posterView.stopAutoPlay();
            }
            consumed = false;
        }

        return consumed;
    }

    @Override
    public void startBinding() {
        Log.v(TAG, "startBinding...");
        // The carousel is stopped and every grid child view removed before new data is bound.
        posterView.stopAutoPlay();
        appFolder.removeAllViewsInLayout();

    }

    @Override
    public void bindPosters(ArrayList<Poster> posterItems) {
        // An empty poster list hides the carousel; otherwise autoplay is stopped and started again
        // so it runs over the new data.
        if (posterItems.size() > 0) {
            posterView.setVisibility(View.VISIBLE);
            posterView.setDatasource(posterItems);
            posterView.stopAutoPlay();
            posterView.startAutoPlay();
        } else {
            posterView.setVisibility(View.GONE);
        }
    }

    /**
     * Copy of the last bound items with the application's add-app entry appended at the end.
     */
    private ArrayList<AppItem> appItems;

    private PreferenceStore config;

    private AppDataStore appDataLoader;

    private IconProvider appIconLoader;

    private LauncherApplication mApplication;

    @Inject
    TerminalParam terminalParam;

    @Inject
    LauncherHandler launcherHandler;

    @Inject
    private OPosterService.AsyncIface posterService;

    @Inject
    private OApplicationService.AsyncIface mApplicationIface;

    DynamicEmptyView dynamicEmptyView;

    @Override
    public void bindItems(ArrayList<AppItem> items) {
        Log.v(TAG, "bindItems..." + items.size());
        // The previous list is emptied and a new one built; 5 bound apps give 6 tiles, the last
        // being the add-app entry. The first call creates the adapter and attaches it to the
        // folder, later calls replace its items.
        if (appItems != null) {
            appItems.clear();
        }
        appItems = new ArrayList<AppItem>(items);
        appItems.add(mApplication.getAddAppItem());

        if (appAdapter != null) {
            appAdapter.replaceItems(appItems);
        } else {
            appAdapter = new AppFolderAdapter(this,
                    getApplication(), appItems, appIconLoader);
            appFolder.setAdapter(appAdapter);
        }
    }

    @Override
    public void finishBindingItems() {
        Log.v(TAG, "finishBindingItems...");

        // Ends the pull-to-refresh animation and hides the loading view shown in
        // onActivityCreated.
        refreshLayout.onRefreshComplete();
        dynamicEmptyView.hideLoading();
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        // In theme mode 0 the left view is kept for the message badge; in other modes
        // leftActionView stays null, so onMessageNotify returns early there.
        if (ThemeSettings.getThemeMode(mActivity) == 0) {
            titleBar.setMode(7);
            leftActionView = titleBar.getLeftView();
        } else {
            titleBar.setMode(5);
        }
        titleBar.setLeftActionImage(R.drawable.com_tit_bt_list);
        if (ThemeSettings.getThemeMode(mActivity) == 0) {
            titleBar.setRightActionImage(R.drawable.com_tit_bt_search);
        } else {
            titleBar.setRightActionImage(R.drawable.com_bt_ttb_setting);
        }
        titleBar.setTitleName(R.string.home_name);

        titleBar.setBackgroundResource(ThemeSettings
                .getTitleBarBackground(mActivity));
    }

    private SlidingMenu getSlidingMenu() {
        return ((MainActivity) getActivity()).getSlidingMenu();
    }

    /**
     * Closes edit mode first; the sliding menu is toggled only in theme mode 0.
     */
    @Override
    public void onBackAction() {
        Log.v(TAG, "onBackAction...");
        exitEditMode();
        if (ThemeSettings.getThemeMode(mActivity) == 0) {
            getSlidingMenu().toggle();
        }
    }

    @Override
    public void onGoAction() {
        Log.v(TAG, "onGoAction...");
        // A user who is not logged in is sent to login with the application's login target.
        // Otherwise theme mode 0 opens the app list with "isSearch" set to true, and other modes
        // open the user settings fragment in a hosting activity.
        if (AccountManager.getInstance(getActivity()).isNotLoggedIn()) { // 未登录
            AccountManager.getInstance(getActivity()).login(
                    getActivity(),
                    ((LauncherApplication) getApplication())
                            .getLoginTarget());
        } else {
            if (ThemeSettings.getThemeMode(mActivity) == 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSearch", true);
                doActivity(AppListActivity.class, bundle);
            } else {
                FragmentInstaniateActivity_.intent(getActivity())
                        .fragmentClassName(UserSettingFragment.class.getName())
                        .titleName(getString(R.string.main_behind_setting))
                        .start();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

        // Pull-to-refresh loads with the same (true, true) flags as the forced load in onResume;
        // finishBindingItems ends the spinner.
        appDataLoader
                .loadItems(MainFragment.this.getApplication(), true, true);
    }

    /**
     * Starts true, false while resumed, true again after onPause.
     */
    private boolean paused = true;

    /**
     * Set in onCreate and cleared in onResume once the forced load has started.
     */
    private boolean pendingSync = false;

    @Override
    public void onSpaceAreaClick() {
        exitEditMode();
    }

    /**
     * Passes the nested order map to the server unchanged, with no callback.
     */
    public void saveAppOrder(Map<Short, Map<Long, Short>> orders) {
        mApplicationIface.orderUserApplications(orders, null);
    }

    @Override
    public void onMessageNotify(long num) {
        Log.v(TAG, "onMessageNotify num = " + num);
        // Nothing is shown when detached or when initTitleBar did not keep a left view.
        if (getActivity() == null || leftActionView == null) {
            return;
        }

        // The badge is created once, attached to the left title bar view, and reused afterwards.
        if (messageBadge == null) {
            messageBadge = new BadgeView(mActivity, leftActionView);
        }

        if (AccountManager.getInstance(getActivity()).isNotLoggedIn()) {
            messageBadge.hide();
        } else {
            // -1 means the count has to be read from the stored unread total
            if (num == -1L) {
                num = getConfig()
                        .getLong(
                                "unread_count_message",
                                (long) 0);
            }
            if (num > 0) {
                messageBadge.setBackgroundResource(R.drawable.com_tip_bg);
                messageBadge.setText(BadgeFormatter.format(
                        num));
                messageBadge.setBadgeMargin(0, 1);
                messageBadge.show();
            } else {
                messageBadge.hide();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.v(TAG, "onTouch up...");
            appFolder.onTouchUp(event);
        }
        // Returning false lets the ScrollView still handle the same events for scrolling.
        return false;
    }

    private void clearJsCache(String openUrl) {
        String jsUrl = Utility.getJsUrlFromopenUrl(getActivity(), openUrl);
        if (Utility.jsFileExsit(jsUrl)) {
            String path = jsUrl.substring(0,
                    jsUrl.lastIndexOf("/"));
            if (path.startsWith("file://")) {
                path = path.split("file://")[1];
            }
            File file = new File(path);
            delete(file);
        }
    }

    /**
     * Deletes depth first: children go before their directory, since File.delete cannot remove a
     * directory that still has entries. A path that is neither a file nor a directory, such as one
     * that does not exist, is left alone, and a directory whose listing returns null is deleted
     * directly.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
                file.delete();
            }
        }
    }
}
