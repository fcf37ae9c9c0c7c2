/*
 * Shows a pull-to-refresh list of online phone apps. The first row holds a search box and a poster
 * carousel, and each app row can install, download or open its app. Every request first has
 * buildQuery rebuild the shared queryParams and queryOptions fields, then runs on AsyncRunner, and
 * each loaded page is cached by app id with a computed status under statusLock before the adapter
 * redraws from appList or searchResult. Pulling from the start reloads the first page and the
 * posters, while pulling from the end pages on by offset through RefreshTask. Status changes
 * reported by LauncherApplication recheck the cached statuses and redraw through mHandler.
 */
package com.belnevia.wisedu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belnevia.bjlhdx.R;
import com.belnevia.scc.api.open.application.OApplicationService;
import com.belnevia.scc.api.open.poster.OPosterService;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.sdk.ui.view.advance.sliding.SlidingMenu;
import com.belnevia.widget.poster.Poster;
import com.belnevia.widget.poster.PosterView;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.widget.views.DynamicEmptyView;
import com.belnevia.wisedu.activity.app.AppStatus;
import com.belnevia.wisedu.application.LauncherApplication;
import com.belnevia.wisedu.bean.launcher.LauncherHandler;
import com.belnevia.wisedu.bean.launcher.UriMatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.TerminalParam;
import unnamed.AsyncRunner;
import unnamed.AsyncCall;
import unnamed.AppQueryOptions;
import unnamed.StatInfo;
import unnamed.AppInfo;
import unnamed.AppQuery;
import unnamed.AppPage;
import unnamed.AppState;
import unnamed.PosterItem;
import unnamed.PosterBase;
import unnamed.PosterQueryOptions;
import unnamed.PosterLocation;
import unnamed.PosterOrderAttr;
import unnamed.OrderType;
import unnamed.PosterPage;
import unnamed.PosterQuery;
import unnamed.PosterStatus;
import unnamed.DeviceType;
import unnamed.ClientType;
import unnamed.ContentFragment;
import unnamed.ImageOptions;
import unnamed.PreferenceStore;
import unnamed.ExceptionHandler;
import unnamed.FileSizeFormatter;
import unnamed.BadgeFormatter;
import unnamed.StringUtils;
import unnamed.ProgressDialogHelper;
import unnamed.OsTypeUtils;
import unnamed.ThemeSettings;
import unnamed.AvatarUrlBuilder;
import unnamed.Logger;
import unnamed.Callback;
import unnamed.ImageLoader;

/**
 * Also acts as the empty view's click listener, so a failed first load can be retried by tapping
 * it.
 */
public class AppListFragment extends ContentFragment implements
        DynamicEmptyView.OnEmptyViewClickListener {

    /**
     * Assigned in onCreate and used there and in onDestroy to add and remove the status listener.
     */
    private LauncherApplication mApplication;
    /**
     * Synchronous service. Each of its calls here runs off the main thread, either inside an
     * AsyncRunner call or on a plain Thread.
     */
    @Inject
    private OApplicationService.Iface appService;

    private PullToRefreshListView refreshListView;

    private AppListAdapter adapter;
    /**
     * The adapter shows one of these pages' item lists directly rather than a copy, so appending
     * to a page and calling setApps or setSearchApps shows the new rows. searchResult is reset to
     * null when the typed keyword changes.
     */
    private AppPage appList, searchResult;
    /**
     * Replaced by buildQuery before each request; callers pass these fields straight on to the
     * loader they start.
     */
    private AppQuery queryParams;
    private AppQueryOptions queryOptions;

    private Activity mActivity;
    private View leftView;
    private BadgeView badgeView;
    @Inject
    LauncherHandler launcherHandler;

    /**
     * Set by the constructors. When true, the left action finishes the activity instead of
     * toggling the menu, and the message badge is never shown.
     */
    private boolean backMode = false;
    // 当前页是否是显示搜索结果
    private boolean searchMode = false;
    /**
     * A mode of 0x01 gives the title bar the same layout as back mode and keeps its left view for
     * the badge.
     */
    private int mode = 0x0;

    private PreferenceStore config;

    @Inject
    ImageLoader imageLoader;

    /**
     * The same app_icon drawable stands in while an icon loads, when its URL is empty and when
     * loading fails.
     */
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cloneFrom(ImageOptions.DEFAULT_TYPE)
            .showImageOnLoading(R.drawable.app_icon)
            .showImageForEmptyUri(R.drawable.app_icon)
            .showImageOnFail(R.drawable.app_icon).build();

    DynamicEmptyView dynamicEmptyView;

    /**
     * Loads the poster page in loadPosters.
     */
    @Inject
    private OPosterService.AsyncIface posterService;

    /**
     * Records a poster view when a poster with a link is clicked.
     */
    @Inject
    private OPosterService.AsyncIface posterViewService;

    @Inject
    TerminalParam terminalParam;

    /**
     * Replaced as a whole when posters arrive, then handed to the adapter by updateAppList.
     */
    private List<Poster> posters = new ArrayList<Poster>();

    private InputMethodManager inputMethodManager;

    @Inject
    private AppStatus mAppStatus;

    /**
     * Filled by cacheStatus from every loaded page, with entries added or overwritten but not
     * removed here. The status listener walks this map to recheck each cached app.
     */
    private HashMap<Long, AppInfo> appsById = new HashMap<Long, AppInfo>();
    /**
     * Each value is a bit set from AppStatus. Its bits choose which recheck the listener runs, and
     * mAppStatus.convertRes turns it into the install button label.
     */
    private HashMap<Long, Integer> statusById = new HashMap<Long, Integer>();

    /**
     * Empty array used only as a monitor. It guards both maps between the loader threads, the
     * status listener and the row binding and install clicks.
     */
    private int[] statusLock = new int[0];
    /**
     * Registered in onCreate and removed in onDestroy. Each callback returns when the fragment has
     * no activity and otherwise rechecks statuses while holding statusLock.
     */
    private LauncherApplication.StatusListener mStatusListener = new LauncherApplication.StatusListener() {

        // Shared by the app and hybrid install callbacks. It rechecks only apps whose cached
        // status marks them as installable or openable.
        public void onInstallStatusChanged() {
            if (getActivity() != null) {
                synchronized (statusLock) {
                    queryOpenStatus();
                }
            }
        }

        @Override
        public void onAppInstallStatusChanged() {
            onInstallStatusChanged();
        }

        @Override
        public void onDownloadStatusChanged() {
            // Rechecks only apps whose cached status has a download bit set.
            if (getActivity() != null) {
                synchronized (statusLock) {
                    queryDownloadStatus();
                }
            }
        }

        @Override
        public void onHyBirdInstallStatusChanged() {
            onInstallStatusChanged();
        }

    };

    public AppListFragment() {

    }

    /**
     * Stores the title bar mode, read by initTitleBar.
     */
    public AppListFragment(int mode) {

        this.mode = mode;
    }

    public AppListFragment(boolean backState) {

        this.backMode = backState;
    }

    /**
     * A true searchMode titles the page as a search and skips poster loading on the first load, on
     * a pull from the start and on retry.
     */
    public AppListFragment(boolean backState, boolean searchMode) {
        this.backMode = backState;
        this.searchMode = searchMode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for buildQuery, which reads the launching intent, and for the title bar theme
        // lookup.
        mActivity = activity;
    }

    /**
     * Inflates the list, hooks the empty view's retry, gives rows a slide-up layout animation and
     * attaches an empty adapter. Data is requested only in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflateLayout(R.layout.activity_app_list);

        refreshListView = (PullToRefreshListView) view
                .findViewById(R.id.main_pull_refresh_view);

        dynamicEmptyView = (DynamicEmptyView) view
                .findViewById(R.id.dynamicEmptyView);
        dynamicEmptyView.setOnEmptyViewClickListener(this);

        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_up);
        this.refreshListView.getRefreshableView()
                .setLayoutAnimation(new LayoutAnimationController(animation));

        // Starts with no apps, so getCount is 1 and only the header row shows until a page
        // arrives.
        adapter = new AppListAdapter(getActivity());
        refreshListView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onAttach has set mActivity, which buildQuery needs to read the intent. The
        // refresh listener is added only after the first load has started.
        super.onActivityCreated(savedInstanceState);

        this.buildQuery("", 0);
        this.loadApps(queryParams, queryOptions);
        if (!this.searchMode)
            this.loadPosters();
        this.addListener();
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        // Back mode or mode 1 uses title bar mode 3 and keeps the left view so onMessageNotify can
        // attach a badge. Any other case uses mode 1.
        if (backMode || mode == 0x01) {

            titleBar.setMode(3);
            leftView = titleBar.getLeftView();
        } else {
            titleBar.setMode(1);

        }
        if (backMode) {
            titleBar.setLeftActionImage(R.drawable.com_tit_bt_back);
        } else {
            titleBar.setLeftActionImage(R.drawable.com_tit_bt_list);
        }

        if (searchMode)
            titleBar.setTitleName(R.string.app_search);
        else
            titleBar.setTitleName(R.string.app);
        titleBar.setBackgroundResource(ThemeSettings
                .getTitleBarBackground(mActivity));
        // A "title" argument of true overrides the mode chosen above with 0, because this call
        // comes last.
        if (getArguments() != null && getArguments().getBoolean("title")) {
            titleBar.setMode(0);
        }
    }

    @Override
    public void onBackAction() {
        if (backMode) {
            getActivity().finish();
        } else {
            // Outside back mode the host activity is cast to MainActivity. Any exception from the
            // cast or the toggle is printed and ignored.
            try {
                SlidingMenu menu = ((MainActivity) getActivity())
                        .getSlidingMenu();
                if (menu != null)
                    menu.toggle();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Updates the unread badge on the title bar's left view. Hidden messages hide it, and counts
     * above zero show it formatted by BadgeFormatter.
     */
    @Override
    public void onMessageNotify(long unRead) {
        // leftView is assigned only in initTitleBar's back-or-mode-1 branch, and back mode returns
        // here, so the badge can appear only in mode 1 without back mode.
        if (getActivity() == null || leftView == null || backMode)
            return;
        if (badgeView == null) {
            // Created once, then reused for later counts.
            badgeView = new BadgeView(getActivity().getApplicationContext(),
                    leftView);
        }
        if (AccountManager.getInstance(getActivity()).isMessageHidden()) {

            badgeView.hide();
        } else {

            // An unRead of -1 asks for the stored count under "unread_count_message", with 0 when
            // none is stored.
            if (unRead == -1) {
                unRead = config.getLong("unread_count_message", Long.valueOf(0));
            }
            if (unRead > 0) {
                badgeView.setBackgroundResource(R.drawable.com_tip_bg);
                badgeView.setText(BadgeFormatter.format(unRead));
                badgeView.setBadgeMargin(0, 1);
                badgeView.show();
            } else {
                badgeView.hide();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // config and mApplication are set here, before onMessageNotify and onDestroy read them.
        config = getConfig();
        mApplication = (LauncherApplication) getApplication();
        mApplication.addStatusListener(mStatusListener);
    }

    @Override
    public void onResume() {
        Logger.getInstance().d("onResume");

        // Redraws so statuses changed while the fragment was paused show up, since each bind reads
        // its label from statusById.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mApplication.removeStatusListener(mStatusListener);
    }

    /**
     * Posters are always passed on, and apps only when the page is non-null. A null page occurs
     * when posters arrive before the first page, and in that case only the posters change. A new
     * page also clears the stored keyword.
     */
    private void updateAppList(AppPage appPage) {

        if (adapter != null) {
            adapter.setPosters(posters);
            if (appPage != null) {
                adapter.keyword.clear();
                adapter.setApps(appPage.getItems());
            }
        } else {
            // Builds the adapter from the page when none exists yet.
            adapter = new AppListAdapter(getActivity(), appPage);
            refreshListView.setAdapter(adapter);
            adapter.setPosters(posters);
        }

        // Both pull directions are enabled once data has been shown.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void addListener() {
        // Picks the action from the direction of the pull that fired.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Pulling from the end goes through RefreshTask. It waits 2 seconds, then
                    // pages the full list, pages the search, or starts a first search.
                    new RefreshTask().execute();
                } else if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // Pulling from the start always reloads offset 0 with no keyword, even after a
                    // search, and refreshApps swaps appList's items for the result.
                    buildQuery("", 0);
                    refreshApps(queryParams, queryOptions);
                    if (!searchMode)
                        loadPosters();
                }

            }
        });
    }

    @Override
    public void onQuietViewClick() {
        // Retries with whatever query buildQuery built last.
        this.loadApps(queryParams, queryOptions);
        if (!searchMode)
            this.loadPosters();
    }

    /**
     * Builds a fixed filter: phone devices, online status, the current OS types and a page of 15
     * items from offset. The options ask for detail and stat info but not all fields, times or
     * attributes. Example: an offset of 30 asks for items 30 to 44.
     */
    private void buildQuery(String keyword, long offset) {

        queryParams = new AppQuery();

        queryParams.setKeyword(keyword);
        // An app's biz URI (bjlhdx://biz/app/<id>) shows that app.
        Uri biz = mActivity.getIntent().getData();
        queryParams.setIds(biz == null || biz.getPathSegments().size() < 2 ? null
                : Collections.singleton(Long.valueOf(biz.getLastPathSegment())));
        queryParams.setCatIds(null);
        queryParams.setOsTypes(OsTypeUtils.getOsTypes());
        queryParams.setRunTypes(null);
        queryParams.setListTypes(null);
        queryParams.setDeviceTypes(Collections.singleton(DeviceType.PHONE));
        queryParams.setSizes(null);
        queryParams.setTags(null);
        queryParams.setDevelopers(null);
        queryParams.setCreateTimes(null);
        queryParams.setUpdateTimes(null);
        queryParams.setUserCount(null);
        queryParams.setViewCount(null);
        queryParams.setStatus(Collections.singleton(AppState.ONLINE));
        queryParams.setOrders(null);
        queryParams.setOffset(offset);
        // RefreshTask derives the next offset from the count already loaded. Example: after 15
        // items the next request starts at 15.
        queryParams.setLimit(15l);

        queryOptions = new AppQueryOptions();
        queryOptions.setAll(false);
        queryOptions.setDetail(true);
        queryOptions.setTime(false);
        queryOptions.setStat(true);
        queryOptions.setAttribute(false);
    }

    /**
     * Runs on the loader's background thread before onComplete. Each app's status is computed by
     * mAppStatus and stored with the app under its id, so a later page or refresh overwrites
     * earlier entries for the same id. Nothing is cached once the fragment is detached.
     */
    private void cacheStatus(AppPage appPage) {

        if (getActivity() != null) {

            synchronized (statusLock) {
                for (AppInfo appInfo : appPage.getItems()) {
                    int status = mAppStatus.covertStatus(getActivity(), appInfo);
                    appsById.put(appInfo.getId(), appInfo);
                    statusById.put(appInfo.getId(), status);
                }
            }
        }
    }

    /**
     * First-page load behind the empty view's spinner. On success the page becomes appList and the
     * spinner hides 800 ms later through mHandler. On failure the error is reported and the empty
     * view shows its failed state, whose click retries via onQuietViewClick.
     */
    private void loadApps(final AppQuery query, final AppQueryOptions options) {
        dynamicEmptyView.showLoading();

        AsyncRunner.run(new AsyncCall<AppPage>() {

            @Override
            public AppPage call() throws Exception {
                return this.queryApps();
            }

            @Override
            public void onComplete(AppPage data) {
                this.onAppsLoaded(data);
            }

            public AppPage queryApps() throws Exception {
                // The query and status caching both run inside call, off the main thread.
                AppPage appPage = appService.queryApplications(query, options);
                cacheStatus(appPage);
                return appPage;
            }

            public void onAppsLoaded(AppPage appPage) {
                if (getActivity() == null) {
                    return;
                }
                // The page object itself becomes appList, so later appends go into its item list.
                appList = appPage;
                updateAppList(appPage);
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dynamicEmptyView.hideLoading();
                    }
                }, 800);
            }

            @Override
            public void onError(Exception e) {
                ExceptionHandler.handle(getApplication(), e);
                dynamicEmptyView.showFailed();
            }
        });
    }

    /**
     * Reload for a pull from the start, with no spinner. It keeps the appList object and swaps its
     * items in place, so the adapter's reference to that list stays valid.
     */
    private void refreshApps(final AppQuery query, final AppQueryOptions options) {

        AsyncRunner.run(new AsyncCall<AppPage>() {

            @Override
            public AppPage call() throws Exception {
                return this.queryApps();
            }

            @Override
            public void onComplete(AppPage data) {
                this.onAppsLoaded(data);
            }

            public AppPage queryApps() throws Exception {
                AppPage appPage = appService.queryApplications(query, options);
                cacheStatus(appPage);
                return appPage;
            }

            public void onAppsLoaded(AppPage appPage) {
                if (getActivity() == null || adapter == null) {

                    return;
                }
                try {

                    // The pull indicator is closed first, so it ends even if the swap below
                    // throws. Any exception from the swap is printed and ignored.
                    refreshListView.onRefreshComplete();
                    // Nothing is replaced when appList has no item list.
                    if (appList.getItems() != null) {
                        adapter.keyword.clear();
                        appList.getItems().clear();
                        appList.getItems().addAll(appPage.getItems());
                        adapter.setApps(appList.getItems());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                ExceptionHandler.handle(getActivity(), e);
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Runs a keyword search behind a progress dialog. The result becomes searchResult and replaces
     * the adapter's list. It is also started from RefreshTask, so both paths end the pull
     * indicator as well as the dialog.
     */
    private void searchApps(final AppQuery query, final AppQueryOptions options) {
        ProgressDialogHelper.showDefaultProgress(getActivity());
        AsyncRunner.run(new AsyncCall<AppPage>() {

            @Override
            public AppPage call() throws Exception {
                return this.queryApps();
            }

            @Override
            public void onComplete(AppPage data) {
                this.onAppsLoaded(data);
            }

            public AppPage queryApps() throws Exception {
                AppPage appPage = appService.queryApplications(query, options);
                cacheStatus(appPage);
                return appPage;
            }

            public void onAppsLoaded(AppPage appPage) {
                if (getActivity() == null || adapter == null) {

                    return;
                }
                searchResult = appPage;
                adapter.setSearchApps(searchResult.getItems());
                ProgressDialogHelper.dismissProgress();
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onError(Exception e) {
                ExceptionHandler.handle(getActivity(), e);
                ProgressDialogHelper.dismissProgress();
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Appends the next page to the full list or to the search result. RefreshTask calls it only
     * after checking that the page it will grow is non-null.
     */
    private void loadMoreApps(final AppQuery query,
            final AppQueryOptions options, final boolean searchPage) {

        Logger.getInstance().d(query.getOffset());
        Logger.getInstance().d(query.getLimit());

        AsyncRunner.run(new AsyncCall<AppPage>() {

            @Override
            public AppPage call() throws Exception {
                return this.queryApps();
            }

            @Override
            public void onComplete(AppPage data) {
                this.onAppsLoaded(data);
            }

            public AppPage queryApps() throws Exception {
                AppPage appPage = appService.queryApplications(query, options);
                cacheStatus(appPage);
                return appPage;
            }

            public void onAppsLoaded(AppPage appPage) {
                if (getActivity() == null || adapter == null) {
                    return;
                }

                // Logs each fetched name before the page is merged.
                int size = appPage.getItems().size();
                for (int i = 0; i < size; i++) {
                    Logger.getInstance()
                            .d(appPage.getItems().get(i).getName());
                }

                Log.v("ddd", "result:" + appPage.getItems().size());

                // searchPage chooses which page grows. false appends to the full list and true to
                // the search result, and both are rendered from the grown list.
                if (!searchPage) {
                    appList.getItems().addAll(appPage.getItems());
                    adapter.setApps(appList.getItems());
                } else {
                    searchResult.getItems().addAll(appPage.getItems());
                    adapter.setSearchApps(searchResult.getItems());
                }

                refreshListView.onRefreshComplete();
            }

            @Override
            public void onError(Exception e) {

                ExceptionHandler.handle(getActivity(), e);
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Asks for the first 5 online app-store posters for Android, ordered by ascending position,
     * with base info only. The async service returns through the callback rather than AsyncRunner.
     */
    private void loadPosters() {

        PosterQuery posterQuery = new PosterQuery();
        posterQuery.setStatus(PosterStatus.ONLINE);
        posterQuery.setLocation(PosterLocation.APPSTORE);
        posterQuery.setOffset(0);
        posterQuery.setLimit(5);
        posterQuery.setTPosterOrderAttr(PosterOrderAttr.POSITION);
        posterQuery.setTPosterOrderType(OrderType.ASC);
        posterQuery.setIdRoles(null);
        posterQuery.setPlatform(ClientType.Android);

        PosterQueryOptions posterOptions = new PosterQueryOptions();
        posterOptions.setAll(false);
        posterOptions.setBase(true);
        posterOptions.setCreator(null);
        posterOptions.setModifier(null);
        posterOptions.setRecord(false);
        posterOptions.setRecordNum(0);

        posterService.query(posterQuery, posterOptions,
                new Callback<PosterPage>() {

                    @Override
                    public void onComplete(PosterPage result) {
                        this.onPostersLoaded(result);
                    }

                    @Override
                    public void onError(Exception error) {
                        ExceptionHandler.handle(getActivity(), error);
                    }

                    // Each item becomes a Poster holding its id, an image URL built from its file
                    // id and the link opened on click.
                    public void onPostersLoaded(PosterPage posterPage) {
                        if (getActivity() == null) {
                            return;
                        }

                        List<PosterItem> items = posterPage.getItems();
                        Logger.getInstance().d(items.size());

                        List<Poster> posterData = new ArrayList<Poster>();
                        posterData.clear();

                        for (PosterItem item : items) {

                            Poster poster = new Poster();
                            PosterBase base = item.getBase();
                            poster.setId(base.getId());
                            poster.setUrl(AvatarUrlBuilder.getAvatarUrl(base
                                    .getIdFile()));
                            Logger.getInstance().d(
                                    AvatarUrlBuilder.getAvatarUrl(base
                                            .getIdFile()));
                            poster.setUri(base.getUrl());
                            posterData.add(poster);
                        }

                        // Swapped in whole and then redrawn. appList is still null if apps have
                        // not arrived, so updateAppList then sets only the posters.
                        posters = posterData;
                        Logger.getInstance().d(adapter);
                        updateAppList(appList);
                    }
                });
    }

    /**
     * Built with the default constructor, so it handles messages on the looper of the thread that
     * creates the fragment. Status rechecks post here, so notifyDataSetChanged runs on that
     * thread. Code 0x01 comes from download rechecks and 0x02 from install and open rechecks, and
     * both redraw the whole list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case 0x02:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Called from the status listener while it holds statusLock. Each cached app with an install
     * or open bit is re-evaluated.
     */
    private void queryOpenStatus() {

        for (Map.Entry<Long, AppInfo> entry : appsById.entrySet()) {
            Long appId = entry.getKey();
            AppInfo appInfo = entry.getValue();
            Integer val = statusById.get(appId);
            // Only apps whose cached status has the INSTALL or OPEN bit set are rechecked. A changed status
            // is stored and the list is redrawn through mHandler.
            if ((val & (AppStatus.INSTALL | AppStatus.OPEN)) != 0) {
                int status = mAppStatus.covertStatus(getActivity(), appInfo);
                Log.v("ddd", "queryOpenStatus val:" + val + " status:"
                        + status + " " + appInfo.getName());
                if (val != status) {
                    statusById.put(appId, status);
                    Message msg = mHandler.obtainMessage(0x02);
                    msg.obj = appInfo;
                    msg.arg1 = status;
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Called from the status listener while it holds statusLock. Each cached app with a download
     * bit is re-evaluated against its install URL.
     */
    private void queryDownloadStatus() {

        for (Map.Entry<Long, AppInfo> entry : appsById.entrySet()) {
            Long appId = entry.getKey();
            AppInfo appInfo = entry.getValue();
            Integer val = statusById.get(appId);
            // Only apps whose cached status has a download bit set are rechecked. The UPDATE bit of the
            // cached value is passed on to the download-status check.
            if ((val & (AppStatus.DOWNLOADING | AppStatus.DOWNLOADED | AppStatus.FAILED)) != 0) {
                int status = mAppStatus.converDownloadStatus(
                        appInfo.getInstallUrl(), val & AppStatus.UPDATE);
                Log.v("ddd", "queryDownloadStatus val:" + val + " status:"
                        + status + " " + appInfo.getName());
                if (val != status) {
                    statusById.put(appId, status);
                    Message msg = mHandler.obtainMessage(0x01);
                    msg.obj = appInfo;
                    msg.arg1 = status;
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Reports one download for the app by passing a map of its id to 1 to appService.downApp. A
     * new thread is used because the service is synchronous.
     */
    private void updateDownApp(final long appId) {
        new Thread() {

            @Override
            public void run() {
                Map<Long, Long> appMap = new HashMap<Long, Long>();
                appMap.put(appId, 1L);
                appService.downApp(appMap);
            }
        }.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Row 0 is a header holding the search box, the empty-search text and the posters, and rows 1
     * to n show apps at index position minus 1. Every row uses one layout and only toggles which
     * parts are visible.
     */
    class AppListAdapter extends BaseAdapter implements
            PosterView.OnItemClickListener<Poster> {

        /**
         * Only key 0 is used. It holds the current search text, and a blank value means the full
         * list is shown.
         */
        @SuppressLint("UseSparseArrays")
        HashMap<Integer, String> keyword = new HashMap<Integer, String>();

        private Context context;
        private LayoutInflater inflater;
        /**
         * Points at appList's or searchResult's item list, so appends to those pages appear after
         * a redraw.
         */
        private List<AppInfo> apps = new ArrayList<AppInfo>();
        private List<Poster> posterList;

        public AppListAdapter(Context context, AppPage appPage) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);

            if (appPage != null)
                apps = appPage.getItems();
        }

        public AppListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Replaces the shown list and redraws. setSearchApps does the same for search results.
         */
        public void setApps(List<AppInfo> apps) {
            this.apps = apps;
            this.notifyDataSetChanged();
        }

        public void setSearchApps(List<AppInfo> apps) {
            this.apps = apps;
            this.notifyDataSetChanged();
        }

        public void setPosters(List<Poster> posters) {
            this.posterList = posters;
            this.notifyDataSetChanged();
        }

        /**
         * True when no keyword is stored or it is blank. RefreshTask uses this to choose between
         * paging the full list and paging the search.
         */
        public boolean isKeywordEmpty() {

            return StringUtils.isBlank(keyword.get(0));
        }

        public String getKeyword() {

            return keyword.get(0);
        }

        @Override
        public int getCount() {

            // One row more than the app count for the header, or just the header with no list.
            // Example: 15 apps give 16 rows.
            return apps != null ? apps.size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {

            // Rows are bound by position, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once, its views are looked up into a holder, and the holder is
            // kept as the view's tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_app_list_item,
                        null);
                holder.posterView = (PosterView<Poster>) convertView
                        .findViewById(R.id.app_poster);
                holder.searchLayout = (RelativeLayout) convertView
                        .findViewById(R.id.app_search);
                holder.searchEdit = (EditText) convertView
                        .findViewById(R.id.public_search_edit);
                holder.searchButton = (Button) convertView
                        .findViewById(R.id.public_search_btn);
                holder.headerDivider = (TextView) convertView
                        .findViewById(R.id.app_diver_header);
                holder.divider = (TextView) convertView
                        .findViewById(R.id.app_diver);
                holder.itemLayout = (LinearLayout) convertView
                        .findViewById(R.id.app_list_item);
                holder.detailLayout = (LinearLayout) convertView
                        .findViewById(R.id.app_detail);
                holder.appIcon = (ImageView) convertView
                        .findViewById(R.id.app_icon);
                holder.appName = (TextView) convertView
                        .findViewById(R.id.app_name);
                holder.ratingBar = (RatingBar) convertView
                        .findViewById(R.id.value_star);
                holder.appVersion = (TextView) convertView
                        .findViewById(R.id.app_version);
                holder.appSize = (TextView) convertView
                        .findViewById(R.id.app_size);
                holder.appIntroduce = (TextView) convertView
                        .findViewById(R.id.app_introduce);
                holder.installButton = (TextView) convertView
                        .findViewById(R.id.app_install);

                holder.searchEmptyText = (TextView) convertView
                        .findViewById(R.id.app_search_empty);
                holder.itemDivider = (TextView) convertView
                        .findViewById(R.id.app_diver_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == 0) {
                holder.searchLayout.setVisibility(View.VISIBLE);
                holder.itemLayout.setVisibility(View.GONE);
                // The no-results text shows only when the list is empty and a keyword has been
                // typed.
                if (apps != null && apps.size() > 0) {
                    holder.searchEmptyText.setVisibility(View.GONE);
                } else {
                    if (!StringUtils.isBlank(keyword.get(0))) {
                        holder.searchEmptyText.setVisibility(View.VISIBLE);
                    } else {
                        holder.searchEmptyText.setVisibility(View.GONE);
                    }

                }
                holder.posterView.setOnItemClickListener(this);

                if (posterList != null && posterList.size() > 0) {

                    holder.posterView.setDatasource(posterList);
                    holder.posterView.refresh();
                    holder.posterView.setVisibility(View.VISIBLE);
                    int width = terminalParam.getWidth();
                    // Poster height scales with screen width by 278/640. Example: a width of 1080
                    // gives 1080 × 278 / 640 = 469.125, truncated to 469.
                    int height = (int) (278d / 640d * (double) width);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, height);
                    holder.posterView.setLayoutParams(lp);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.headerDivider.setVisibility(View.VISIBLE);
                    holder.posterView
                            .setBackgroundResource(R.drawable.home_benner_default);
                } else {

                    holder.divider.setVisibility(View.GONE);
                    holder.posterView.setVisibility(View.GONE);
                    holder.headerDivider.setVisibility(View.GONE);
                }
                // The previous watcher is removed before a new one is added, so a reused header
                // row keeps exactly one watcher.
                holder.searchEdit.removeTextChangedListener(holder.searchWatcher);
                holder.searchEdit.addTextChangedListener(holder.searchWatcher = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String keywordStr = s.toString();
                        // Clearing the box switches back to the full list at once. Typing a
                        // different keyword drops searchResult, so the next pull from the end
                        // starts a search at offset 0 instead of paging the old one.
                        if (StringUtils.isBlank(keywordStr) && appList != null) {
                            setApps(appList.getItems());
                        } else {
                            if (!keywordStr.equals(keyword.get(0))) {
                                searchResult = null;
                            }
                        }
                        // Stored after the comparison above, so the comparison sees the previous
                        // keyword.
                        keyword.put(0, keywordStr);

                    }
                });
                // Rows are rebuilt on every notifyDataSetChanged, so the saved keyword is written
                // back into the box whenever it differs (an unchanged text would rerun the watcher).
                String boxText = StringUtils.isBlank(keyword.get(0)) ? "" : keyword.get(0);
                if (!boxText.equals(holder.searchEdit.getText().toString()))
                    holder.searchEdit.setText(boxText);
                holder.searchEdit.setHint(getString(R.string.app_search));

                // Kept in a field for the search button's call that hides the keyboard.
                inputMethodManager = (InputMethodManager) holder.searchEdit
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                final EditText searchEdit = holder.searchEdit;
                holder.searchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        inputMethodManager.hideSoftInputFromWindow(
                                searchEdit.getWindowToken(), 0);
                        Logger.getInstance().d(keyword.get(0));
                        // A blank keyword does nothing. Otherwise the search starts again from
                        // offset 0.
                        if (!StringUtils.isBlank(keyword.get(0))) {
                            buildQuery(keyword.get(0), 0);
                            searchApps(queryParams, queryOptions);
                        }
                    }
                });
            } else {
                // App row: the header parts are hidden and the item layout is shown.
                holder.posterView.setVisibility(View.GONE);
                holder.searchLayout.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.searchEmptyText.setVisibility(View.GONE);
                holder.itemLayout.setVisibility(View.VISIBLE);
                // The divider is visible under every app except the last. Example: with 3 apps,
                // positions 1 and 2 show it, and position 3 (equal to the size) keeps the space
                // but hides it.
                if (position < apps.size()) {
                    holder.itemDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.itemDivider.setVisibility(View.INVISIBLE);
                }

                // Shifted past the header row and captured as final so the click listeners below
                // act on the same app.
                final int itemIndex = position - 1;
                imageLoader.displayImage(
                        AvatarUrlBuilder.getAvatarUrl(apps.get(itemIndex)
                                .getIcon()), holder.appIcon, displayOptions);

                Logger.getInstance().d("id=" + apps.get(itemIndex).getId());
                Logger.getInstance().d(
                        "runType=" + apps.get(itemIndex).getRunType().getValue());

                // The label is read under statusLock because loader threads write the map.
                synchronized (statusLock) {
                    holder.installButton.setText(mAppStatus
                            .convertRes(statusById.get(apps.get(itemIndex).getId())
                                    .intValue()));
                }

                final ViewHolder itemHolder = holder;
                // A click passes the cached status to mAppStatus.action, stores the status it
                // returns and relabels only this row.
                holder.installButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int status;
                        synchronized (statusLock) {
                            status = mAppStatus.action(getActivity(),
                                    apps.get(itemIndex),
                                    statusById.get(apps.get(itemIndex).getId()));

                            statusById.put(apps.get(itemIndex).getId(), status);
                        }
                        itemHolder.installButton.setText(mAppStatus
                                .convertRes(status));

                        // Moving to downloading or added also reports a download for the app.
                        if (status == AppStatus.DOWNLOADING
                                || status == AppStatus.ADDED) {

                            updateDownApp(apps.get(itemIndex).getId());
                        }

                        // Moving to open launches the app's open URL.
                        if (status == AppStatus.OPEN) {

                            AvatarUrlBuilder.openUrl(getActivity(),
                                    apps.get(itemIndex).getOpenUrl());
                        }
                    }
                });

                holder.appName.setText(apps.get(itemIndex).getName());
                StatInfo stat = apps.get(itemIndex).getStatInfo();
                if (stat != null) {
                    // The average is truncated to an int, divided by 10 and rounded up. Example:
                    // an average of 37 gives 3.7 and then 4 stars, and 40 gives exactly 4. The bar
                    // is hidden without stat info.
                    float avg = stat.getRatingAvg().intValue();
                    float value = (float) Math.ceil(avg / 10f);
                    Logger.getInstance().d(
                            "============ holder.appName:"
                                    + holder.appName.getText() + " avg:"
                                    + avg + " value:" + value);
                    holder.ratingBar.setVisibility(View.VISIBLE);
                    holder.ratingBar.setRating(value);
                } else {

                    holder.ratingBar.setVisibility(View.GONE);
                }
                holder.appVersion.setText(getString(R.string.app_version) + " "
                        + apps.get(itemIndex).getDetailInfo().getVersion());
                holder.appSize.setText(FileSizeFormatter.formatSize(apps.get(
                        itemIndex).getDetailInfo().getSize()));
                holder.appIntroduce.setText(apps.get(itemIndex)
                        .getDetailInfo().getDescription());
                // Tapping the details or the icon opens the app's biz URI through launcherHandler.
                holder.detailLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        launcherHandler.start(getActivity(),
                                UriMatch.getBizUri("app", apps
                                        .get(itemIndex).getId()));
                    }
                });

                holder.appIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        launcherHandler.start(getActivity(),
                                UriMatch.getBizUri("app", apps
                                        .get(itemIndex).getId()));
                    }
                });
            }

            // Runs for every row, header or app.
            final EditText searchEdit = holder.searchEdit;
            holder.searchEdit.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        // Lifting a finger off the box sets index to 0, the header's position.
                        index = 0;
                    }

                    return false;
                }
            });

            // Focus is cleared on every bind and given back only to the row at index. After a
            // redraw triggered by typing, the header's box regains focus with the cursor at the
            // end of its text.
            searchEdit.clearFocus();
            if (index != -1) {

                if (index == position) {

                    searchEdit.requestFocus();
                    searchEdit.setSelection(searchEdit.getText().length());
                }
            }

            final LinearLayout itemLayout = holder.itemLayout;
            // Shows pressed and normal backgrounds on the whole item. Returning false lets the
            // click listeners still fire.
            holder.appIcon.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        itemLayout
                                .setBackgroundResource(R.drawable.com_list_pressed);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_UP) {
                        itemLayout
                                .setBackgroundResource(R.drawable.com_list_normal);
                    }

                    return false;
                }
            });

            holder.detailLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        itemLayout
                                .setBackgroundResource(R.drawable.com_list_pressed);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_UP) {
                        itemLayout
                                .setBackgroundResource(R.drawable.com_list_normal);
                    }

                    return false;
                }
            });

            return convertView;
        }

        /**
         * Stays -1 until the search box is first touched and is 0 afterwards.
         */
        int index = -1;

        class ViewHolder {
            PosterView<Poster> posterView;
            RelativeLayout searchLayout;
            LinearLayout itemLayout;
            LinearLayout detailLayout;
            TextView divider;
            TextView installButton;
            TextView searchEmptyText;
            TextView itemDivider;
            TextView headerDivider;
            Button searchButton;
            EditText searchEdit;
            /**
             * The watcher added at the last bind, kept so the next bind can remove it.
             */
            TextWatcher searchWatcher;
            ImageView appIcon;
            TextView appIntroduce;
            TextView appName;
            TextView appSize;
            TextView appVersion;
            RatingBar ratingBar;
        }

        @Override
        public void onItemClick(View view, Poster poster) {

            this.onPosterClick(view, poster);
        }

        /**
         * Posters without a link are ignored. Otherwise a view is recorded with no callback and
         * the link is launched.
         */
        public void onPosterClick(View view, Poster item) {
            String uri = item.getUri();
            Logger.getInstance().d("onItemClickChanged t = " + item.getUri());

            if (!TextUtils.isEmpty(uri)) {
                posterViewService.addPosterView(item.getId(), null);
                launcherHandler.start(getActivity(), item.getUri());
            }
        }
    }

    /**
     * Handles a pull from the end: it sleeps 2 seconds in the background, then chooses a paging
     * request on the main thread.
     */
    class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {

            try {

                // An interrupt only shortens the wait, and the task still returns null.
                Thread.sleep(2000);

            } catch (InterruptedException e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {

            super.onPostExecute(result);

            if (adapter != null) {

                Logger.getInstance().d(adapter.isKeywordEmpty());

                if (adapter.isKeywordEmpty()) {

                    if (appList != null) {
                        Logger.getInstance().d(appList.getItems().size());
                        Logger.getInstance().d(appList.getTotal());

                        // Example: with 15 of 40 loaded, the next query starts at offset 15 and
                        // its items are appended. With 40 of 40 loaded, the indicator ends and no
                        // request is sent.
                        if (appList.getItems().size() < appList.getTotal()) {

                            buildQuery("", appList.getItems().size());
                            loadMoreApps(queryParams, queryOptions, false);

                        } else {

                            refreshListView.onRefreshComplete();
                        }
                    } else {

                        refreshListView.onRefreshComplete();
                    }
                } else {

                    // A null searchResult means no search has run for the current keyword, so a
                    // first search from offset 0 is sent instead of a paging request.
                    if (searchResult != null) {

                        Log.v("ddd", "appSearchList.getTotal():"
                                + searchResult.getTotal());

                        if (searchResult.getItems().size() < searchResult
                                .getTotal()) {

                            // Pages the search with the stored keyword from the number of results
                            // already loaded.
                            buildQuery(adapter.getKeyword(), searchResult
                                    .getItems().size());

                            loadMoreApps(queryParams, queryOptions, true);

                        } else {

                            refreshListView.onRefreshComplete();
                        }
                    } else {

                        buildQuery(adapter.getKeyword(), 0);
                        searchApps(queryParams, queryOptions);
                    }
                }
            } else {

                refreshListView.onRefreshComplete();
            }
        }
    }
}
