/*
 * Launcher-style home screen that shows a poster banner and a grid of app cells spread over
 * workspace pages. The AppDataStore.Callbacks methods rebuild the grid: startBinding empties the
 * screens, bindPosters and bindItems add the banner and the cells, and finishBindingItems trims
 * empty trailing pages and ends the loading and refresh indicators. A long press enters edit mode
 * and starts a drag. onItemChanged mirrors each move in appItems, and exitEditMode, which also
 * runs on pause, persists the new order through saveOrder. In edit mode a tap on a cell offers to
 * remove it; outside edit mode the tap opens the app.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshViewGroup;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belnevia.bjlhdx.R;
import com.belnevia.jslibrary.Utility;
import com.belnevia.scc.api.open.application.OApplicationService;
import com.belnevia.scc.api.open.poster.OPosterService;
import com.belnevia.sdk.ui.view.advance.lancher.BubbleTextView;
import com.belnevia.sdk.ui.view.advance.lancher.CellLayout;
import com.belnevia.sdk.ui.view.advance.lancher.CirclePageIndicator;
import com.belnevia.sdk.ui.view.advance.lancher.DragLayer;
import com.belnevia.widget.poster.Poster;
import com.belnevia.widget.poster.PosterView;
import com.belnevia.widget.views.DynamicEmptyView;
import com.belnevia.wisedu.activity.theme.Workspace;
import com.belnevia.wisedu.application.LauncherApplication;
import com.belnevia.wisedu.bean.launcher.LauncherHandler;
import com.belnevia.wisedu.bean.launcher.UriMatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends BaseHomeFragment implements View.OnClickListener,
        View.OnLongClickListener, AppDataStore.Callbacks, PullToRefreshBase.OnRefreshListener<ViewGroup>,
        PosterView.OnItemClickListener, Workspace.OnItemChangedListener {

    private static final String TAG = "HomeFragnment";
    /**
     * Bundle key under which a subclass saves and restores needsSync.
     */
    static final String KEY_ASYNC = "async";
    @Inject
    private OPosterService.AsyncIface posterService;
    @Inject
    private OApplicationService.AsyncIface mApplicationIface;
    LauncherHandler launcherHandler;
    /**
     * Items in display order, with the add-app entry appended last; saveOrder persists this list
     * order as each item's index.
     */
    ArrayList<AppItem> appItems;
    Workspace workspace;
    DragLayer dragLayer;

    private PosterView<Poster> posterView;
    CirclePageIndicator pageIndicator;
    PullToRefreshViewGroup refreshLayout;
    DynamicEmptyView dynamicEmptyView;
    /**
     * Must be set before this class's onCreate runs, because onCreate calls getAppDataStore and
     * getIconProvider on it.
     */
    LauncherApplication application;
    /**
     * When true, the next onResume forces a full reload; it also decides whether setupWorkspace
     * shows the loading view.
     */
    boolean needsSync = false;
    private boolean paused = true;
    private AppDataStore appManager;
    private LayoutInflater mInflater;
    private DragController dragController;
    private PreferenceStore preferences;
    private IconProvider launcherHelper;
    /**
     * Set by onItemChanged and cleared by saveOrder, so the order is sent only after at least one
     * move.
     */
    private boolean orderChanged = false;
    /**
     * Edit mode shows the delete badges, hides cells whose id is -1 and turns a tap on a cell into
     * a removal prompt.
     */
    private boolean editMode = false;
    /**
     * Cached removal dialog; it is null whenever no dialog is pending.
     */
    private Dialog removeDialog;
    /**
     * Reloads the items when the hybrid install status changes; the download and app-install
     * notifications are ignored.
     */
    private LauncherApplication.StatusListener mStatusListener = new LauncherApplication.StatusListener() {

        @Override
        public void onHyBirdInstallStatusChanged() {
            appManager.loadItems(application, true, false);
        }

        @Override
        public void onDownloadStatusChanged() {

        }

        @Override
        public void onAppInstallStatusChanged() {
        }
    };

    @Override
    public void onItemClick(View v, Object t) {
        // The poster view passes the clicked Poster as the item object, so the cast holds for this
        // listener.
        onPosterClick(v, (Poster) t);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "HomeFragnment onCreate");

        preferences = getConfig();
        mInflater = getActivity().getLayoutInflater();
        // Registers this fragment as the store's callback target; onDestroy removes it again.
        appManager = application.getAppDataStore(this);
        launcherHelper = application.getIconProvider();

        dragController = new DragController(application);
        // Paired with removeStatusListener in onDestroy, so the listener does not outlive the
        // fragment.
        application.addStatusListener(mStatusListener);

        // Forces a full refresh on the first onResume and shows the loading view in
        // setupWorkspace. finishBindingItems hides that view.
        needsSync = true;
    }

    void setupWorkspace() {

        // A single controller links the drag layer and the workspace, which serves as both the
        // drag source and a drop target.
        DragController dragController = this.dragController;
        dragLayer.setDragController(dragController);

        workspace.setHapticFeedbackEnabled(false);
        workspace.setOnClickListener(this);
        workspace.setOnLongClickListener(this);
        workspace.setDragController(dragController);
        workspace.setOnItemChangedListener(this);
        dragController.addDropTarget(workspace);
        dragController.setDragLayer(dragLayer);
        dragController.setWorkspace(workspace);
        dragController.setDragSource(workspace);
        refreshLayout.setOnRefreshListener(this);


        if (needsSync) {
            dynamicEmptyView.showLoading();
        }
        // Loads with false as the third argument; onResume and onRefresh pass true when they want
        // a forced reload.
        appManager.loadItems(application, true, false);
    }

    private boolean isTokenChanged() {
        String oldToken = preferences.getString("sync_token", null);
        String curToken = AccountManager.getInstance(getActivity()).getToken();
        // A missing saved token counts as a change, so the first resume with no saved token
        // reloads. A saved token with a null current token also counts as a change.
        return (oldToken == null || !oldToken.equals(curToken));
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (needsSync || isTokenChanged()) {
            // The current token is saved first, so later resumes for the same account see no
            // change and skip the reload.
            preferences.setString("sync_token", AccountManager.getInstance(getActivity()).getToken());
            appManager.loadItems(application, true, true);
            needsSync = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (posterView != null) {
            posterView.stopAutoPlay();
        }
        // Leaving the screen ends edit mode, which also saves any pending reorder.
        exitEditMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        appManager.removeCallbacks(this);
        application.removeStatusListener(mStatusListener);
    }

    @Override
    public void startBinding() {
        Log.v(TAG, "startBinding...");

        // Autoplay stops while the cells are rebuilt; finishBindingItems starts it again.
        if (posterView != null) {
            posterView.stopAutoPlay();
        }
        // Empties each screen but keeps the screens themselves. Trailing empty screens are trimmed
        // in finishBindingItems.
        Workspace workspace = this.workspace;
        final int count = workspace.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup screen = (ViewGroup) workspace.getChildAt(i);
            // removeAllViewsInLayout clears each screen without requesting a layout for every one
            // of them.
            screen.removeAllViewsInLayout();
        }
    }

    @Override
    public void bindPosters(ArrayList<Poster> posters) {
        // Passes a copy, so later changes to the caller's list do not change the banner's data
        // source.
        View posterCell = createPosterView(new ArrayList<Poster>(posters), 0);
        if (posterCell != null) {
            workspace.addInScreen(posterCell, 0, 0, 0, 4, 2, false);
        }
    }

    @Override
    public void bindItems(ArrayList<AppItem> items) {
        Log.v(TAG, "bindItems...");
        if (appItems != null) {
            appItems.clear();
        }
        appItems = new ArrayList<AppItem>(items);
        // The add-app entry is appended after the loaded items, so it always comes last.
        appItems.add(application.getAddAppItem());
        for (AppItem appInfo : appItems) {
            // The list position sets the slot, and when a banner exists every slot shifts by 8.
            // For example, the item at position 2 goes to slot 10 with a banner and to slot 2
            // without one.
            int index = appItems.indexOf(appInfo);
            if (posterView != null) {
                index += 8;
            }
            // getScreenForIndex maps the slot to a page; createAppCell adds that page first if it
            // is still missing.
            int screen_index = workspace.getScreenForIndex(index);
            View cellItem = createAppCell(appInfo, screen_index);
            workspace.addItemView(cellItem, screen_index, index);
        }
    }

    private void ensureScreen(int index) {
        final LayoutInflater inflater = mInflater;
        final Workspace workspace = this.workspace;
        final int count = workspace.getChildCount();
        // Adds a single screen whatever the gap, so callers should ask for at most one page past
        // the current end.
        if (index >= count) {
            final View cellLayout = inflater.inflate(R.layout.workspace_screen, workspace, false);
            workspace.addView(cellLayout);
            workspace.setOnClickListener(this);
            workspace.setOnLongClickListener(this);
        }
    }

    private View createPosterView(ArrayList<Poster> posters, int screen_index) {
        PosterView posterView = null;
        // An empty list returns null and clears the posterView field.
        if (posters.size() > 0) {
            // Inflated against the target screen for its layout params but not attached;
            // bindPosters adds it to the workspace.
            posterView = (PosterView) mInflater.inflate(R.layout.workspace_poster,
                    (ViewGroup) workspace.getChildAt(screen_index), false);
            posterView.setOnItemClickListener(this);
            posterView.setDatasource(posters);
        }
        // Always overwritten, so bindItems and the autoplay calls can tell whether the latest
        // poster set produced a banner.
        this.posterView = posterView;
        return posterView;
    }

    private View createAppCell(final AppItem appItem, int screen_index) {
        ensureScreen(screen_index);

        final ViewGroup container = (ViewGroup) workspace.getChildAt(screen_index);
        final View cellItem = mInflater.inflate(R.layout.workspace_cell,
                container, false);
        final BubbleTextView bubble = (BubbleTextView) cellItem.findViewById(R.id.text);
        final TextView unreadView = (TextView) cellItem.findViewById(R.id.unread_num);
        bubble.setText(appItem.title);

        // A cached bitmap is used directly. Otherwise the default icon shows until the URL loads,
        // and the processed bitmap is kept on the item so later rebuilds skip the load.
        if (appItem.iconBitmap != null) {
            bubble.setCompoundDrawablesWithIntrinsicBounds(null, new IconDrawable(appItem.iconBitmap), null, null);
        } else {
            bubble.setCompoundDrawablesWithIntrinsicBounds(null, new IconDrawable(launcherHelper.getDefaultIcon()), null, null);
            ImageLoader.getInstance().loadImage(appItem.iconUrl, ImageOptions.DEFAULT_ICON, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        appItem.iconBitmap = launcherHelper.processIcon(appItem.iconUrl, loadedImage);
                        bubble.setCompoundDrawablesWithIntrinsicBounds(null, new IconDrawable(appItem.iconBitmap), null, null);
                    }
                }
            });
        }

        // A pending new version shows the download tip instead of the unread count. An unread
        // count of 0 hides the badge but keeps its space.
        if (appItem.newVersion > 0) {
            unreadView.setBackgroundResource(R.drawable.com_tip_download);
            unreadView.setText("");
            unreadView.setVisibility(View.VISIBLE);
        } else {
            if (appItem.unReadNum == 0) {
                unreadView.setVisibility(View.INVISIBLE);
            } else {
                unreadView.setBackgroundResource(R.drawable.com_tip_bg);
                unreadView.setText(BadgeFormatter.format(appItem.unReadNum));
                unreadView.setVisibility(View.VISIBLE);
            }
        }

        // Applies the current edit-mode visibility, so cells rebuilt during edit mode match the
        // others.
        updateCellVisibility(appItem, cellItem);

        // The tag lets onClick and updateDeleteIcons get the item back from its view.
        cellItem.setTag(appItem);
        cellItem.setOnClickListener(this);
        return cellItem;
    }

    @Override
    public void finishBindingItems() {
        Log.v(TAG, "finishBindingItems...");
        if (posterView != null) {
            posterView.startAutoPlay();
        }
        // Drop empty screens at the end
        for (int i = workspace.getChildCount() - 1; i >= 0; i--) {
            final ViewGroup screen = (ViewGroup) workspace.getChildAt(i);
            if (screen.getChildCount() == 0) {
                workspace.removeViewAt(i);
            } else {
                break;
            }
        }
        // The indicator is rebound because the page count may have changed.
        pageIndicator.setViewPager(workspace);

        refreshLayout.onRefreshComplete();
        dynamicEmptyView.hideLoading();
    }

    private void updateDeleteIcons() {
        for (int i = 0; i < workspace.getChildCount(); i++) {
            // Each screen is cast to CellLayout; child views whose tag is not an AppItem are
            // skipped.
            CellLayout screen = (CellLayout) workspace.getChildAt(i);
            for (int j = 0; j < screen.getChildCount(); j++) {
                View view = screen.getChildAt(j);
                Object o = view.getTag();
                if (o != null && o instanceof AppItem) {
                    updateCellVisibility((AppItem) o, view);
                }
            }
        }
    }

    void saveOrder() {
        // Runs only after a move and when a list is loaded. The flag is cleared first, so a second
        // exit does not send the order again.
        if (orderChanged && appItems != null) {
            orderChanged = false;
            Map<Long, Short> itemOrderList = new HashMap<Long, Short>();
            for (int i = 0; i < appItems.size(); i++) {
                AppItem appItem = appItems.get(i);
                // Each item's index is rewritten from its list position before it is saved, so the
                // local store and the service get the same order.
                appItem.index = i;
                AppDataStore.saveItem(application, appItem);
                itemOrderList.put(appItem.appId, (short) appItem.index);
            }
            // The order map is sent inside a single-entry map keyed by 0, with no result callback.
            mApplicationIface.orderUserApplications(Collections.singletonMap((short) 0, itemOrderList), null);
        }
    }

    private void updateCellVisibility(AppItem appItem, View view) {
        ImageView deleteImg = (ImageView) view.findViewById(R.id.delete);
        if (editMode) {
            // In edit mode a cell with id -1 turns invisible but keeps its slot; the delete badge
            // is set visible in every case.
            if (appItem.id == -1) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            deleteImg.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            deleteImg.setVisibility(View.INVISIBLE);
        }
    }

    public void onPosterClick(View v, Poster poster) {
        String url = poster.getUri();
        Log.i(TAG, "onItemClickChanged t = " + poster.getUri());
        // A poster without a URI does nothing. Otherwise a view is recorded with the poster
        // service before the URI is opened.
        if (!TextUtils.isEmpty(url)) {
            posterService.addPosterView(poster.getId(), null);
            launcherHandler.start(getActivity(), poster.getUri());
        }
    }

    @Override
    public boolean exitEditMode() {
        boolean exited = false;
        // Returns true only when edit mode was active, so callers can tell whether anything
        // changed.
        if (editMode) {
            editMode = false;
            updateDeleteIcons();
            // Saving here persists all the reorders made in edit mode once, when it ends.
            saveOrder();
            if (posterView != null) {
                posterView.startAutoPlay();
            }
            exited = true;
        }
        return exited;
    }

    @Override
    public boolean onLongClick(View v) {
        View cellLayout = v;
        // A long press can come from a cell or from a screen; a cell is mapped to its parent
        // screen, whose tag is read as the CellInfo.
        if (!(v instanceof CellLayout)) {
            cellLayout = (View) v.getParent();
        }
        CellLayout.CellInfo cellInfo = (CellLayout.CellInfo) cellLayout.getTag();
        Log.v(TAG, "onLongClick cellInfo:" + cellInfo);
        if (cellInfo != null) {
            if (workspace.allowLongPress() && cellInfo.cell != null && cellInfo.cell.getTag() != null) {
                Object tag = cellInfo.cell.getTag();
                Log.v(TAG, "onLongClick tag:" + tag);
                AppItem appItem = (AppItem) tag;
                // An item whose appId is -1 cannot be dragged, yet the press is still consumed.
                if (appItem.appId != -1) {
                    // The first drag switches to edit mode; later long presses while in edit mode
                    // only start a drag.
                    if (!editMode) {
                        editMode = true;
                        updateDeleteIcons();
                        if (posterView != null) {
                            posterView.stopAutoPlay();
                        }
                    }
                    workspace.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                            HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                    dragController.beginDrag(workspace.getWindowToken());
                    workspace.startDrag(cellInfo);
                }
            }
        }
        // Always reports the long press as handled, even when no drag started.
        return true;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        Log.v(TAG, "onClick:" + tag);
        if (tag != null) {
            if (tag instanceof AppItem) {
                final AppItem appItem = (AppItem) tag;
                if (!editMode) {
                    // For an item with a newer version, the user is asked first: update opens the
                    // item's app business URI, and later opens its normal openUrl.
                    if (appItem.newVersion > 0) {
                        CustomDialog.SimpleDialogBuilder builder = new CustomDialog.SimpleDialogBuilder(getActivity());
                        builder.setTitle(R.string.app_update_title)
                                .setMessage(getString(R.string.app_update_content, appItem.title))
                                .setPositiveButton(R.string.app_update_now, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startAppUrl(UriMatch.getBizUri("app", appItem.appId), appItem);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.app_update_later, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startAppUrl(appItem.openUrl, appItem);
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    } else {
                        startAppUrl(appItem.openUrl, appItem);
                    }
                } else {
                    // In edit mode a tap on a cell asks whether to remove that item.
                    showRemoveDialog(appItem, v);
                }
            } else if (tag instanceof CellLayout.CellInfo) {
                CellLayout.CellInfo cellInfo = (CellLayout.CellInfo) v.getTag();
                // A tap on an empty position of a screen leaves edit mode.
                if (cellInfo == null || cellInfo.cell == null) {
                    exitEditMode();
                }
            }
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ViewGroup> refreshView) {
        // Pull-to-refresh forces a full reload; finishBindingItems ends the refresh spinner.
        appManager.loadItems(application, true, true);
    }

    private void startAppUrl(String url, AppItem appItem) {
        // The extras pass the app id and title to the launcher handler along with the URL.
        Map<String, String> ext = new HashMap<String, String>();
        ext.put("id", String.valueOf(appItem.appId));
        ext.put("name", appItem.title);
        launcherHandler.start(getActivity(), url, ext);
    }

    private void showRemoveDialog(final AppItem appItem, final View anchor) {

        // The dialog is built once and reused until a button or a cancel clears it. Its handlers
        // keep the appItem and anchor from the call that built it.
        if (removeDialog == null) {
            CustomDialog.SimpleDialogBuilder builder = new CustomDialog.SimpleDialogBuilder(getActivity());
            builder.setTitle(getResources().getString(R.string.app_remove_dialog_title));
            builder.setMessage(getResources().getString(R.string.app_remove_dialog_message));
            builder.setPositiveButton(getResources().getString(R.string.dialog_positive),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Removes the item in this order: from the list, its view from the
                            // workspace, the local store, the server and finally its cached script
                            // files.
                            appItems.remove(appItem);
                            workspace.removeItemView(anchor);
                            pageIndicator.notifyDataSetChanged();
                            AppDataStore.deleteApp(getActivity(), appItem.appId);
                            mApplicationIface.removeUserApplications(Collections.singleton(appItem.appId), null);
                            deleteJsCache(appItem.openUrl);
                            removeDialog.dismiss();
                            // Cleared so the next removal builds a fresh dialog bound to that item
                            // and its view.
                            removeDialog = null;
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.dialog_negative),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            removeDialog = null;
                        }
                    });

            removeDialog = builder.create();
            // Back or an outside tap also clears the cache, so a later tap does not reuse handlers
            // bound to this item.
            removeDialog.setOnCancelListener(dialog -> removeDialog = null);
        }
        removeDialog.show();
    }

    private void deleteJsCache(String openUrl) {
        String file = Utility.getJsUrlFromopenUrl(getActivity(), openUrl);
        if (Utility.jsFileExsit(file)) {
            file = file.substring(0, file.lastIndexOf("/"));
            if (file.startsWith("file://")) {
                String[] array = file.split("file://");
                file = array[1];
            }
            delete(new File(file));
        }
    }

    /**
     * Deletes a file, or a directory after recursively deleting its contents; failed deletes are
     * ignored and a path that does not exist is left alone.
     */
    public static void delete(File f) {
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null || files.length == 0) {
                f.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
                f.delete();
            }
        }
    }

    @Override
    public void onItemChanged(Object from, Object to) {
        // The flag is set even when no list is loaded, but saveOrder still requires appItems.
        orderChanged = true;
        ArrayList<AppItem> listItems = appItems;
        if (listItems != null) {
            // Moves the dragged item to the target's old index by removing it and then inserting
            // it. For example, in [A,B,C,D], moving A onto C gives [B,C,A,D], and moving D onto B
            // gives [A,D,B,C].
            int fromIndex = listItems.indexOf(from);
            int toIndex = listItems.indexOf(to);
            Log.v(TAG, "from:" + from + " to:" + to);
            AppItem fromItem = listItems.remove(fromIndex);
            listItems.add(toIndex, fromItem);
            Log.v(TAG, "listItems:" + listItems);
        }
    }

}
