/*
 * Builds the settings screen: it binds the rows of a layout, fills in the cache size and a
 * new-version marker from stored config, and wires each row to an action. The steps run in
 * lifecycle order: onCreateView finds the views, then onActivityCreated reads config, fills the
 * views and attaches the listeners, so no listener runs before its views exist. The version row
 * calls the upgrade service, whose callback stores the reply in versionInfo before onCreateDialog
 * reads it to build an optional or forced update dialog. Logout and cache clearing run through a
 * callback and an AsyncTask that update the same views and config flags, and onMessageNotify keeps
 * an unread badge on the title bar's left view.
 */
package com.belnevia.wisedu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.belnevia.bjlhdx.R;
import com.belnevia.jslibrary.sp.ShareprefenceUtil;
import com.belnevia.scc.api.open.version.OVersionService;
import com.belnevia.sdk.model.entity.Request;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.sdk.ui.view.advance.sliding.SlidingMenu;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.wisedu.activity.app.VersionStatus;
import com.belnevia.wisedu.activity.setting.AboutActivity;
import com.belnevia.wisedu.activity.setting.UserMessageSettingActivity;
import com.belnevia.wisedu.activity.theme.FragmentInstaniateActivity_;
import com.belnevia.wisedu.application.LauncherApplication;
import com.belnevia.wisedu.bean.launcher.LauncherHandler;

import java.io.File;

import unnamed.AccountManager;
import unnamed.LogoutCallback;
import unnamed.ClientType;
import unnamed.UpgradeInfo;
import unnamed.UpgradeType;
import unnamed.PreferenceStore;
import unnamed.ExceptionHandler;
import unnamed.FileSizeUtil;
import unnamed.BadgeFormatter;
import unnamed.ProgressDialogHelper;
import unnamed.ToastUtils;
import unnamed.UserDataManager;
import unnamed.BaseHomeFragment;
import unnamed.ThemeSelectFragment;
import unnamed.AppDataStore;
import unnamed.UrlHelper;
import unnamed.ThemeSettings;
import unnamed.Logger;
import unnamed.MustUpdateDialog;
import unnamed.UpdateDialog;
import unnamed.Callback;
import unnamed.ImageLoader;
import unnamed.CacheDirUtil;

public class UserSettingFragment extends BaseHomeFragment {

    /**
     * Set in onAttach; initTitleBar reads the theme mode through it, and logout's success path
     * casts it to the hosting main activity.
     */
    private Activity mActivity;
    private View rootView;
    private PreferenceStore config;
    private Button messageButton;
    private Button adviseButton;
    private Button aboutButton;
    private Button logoutButton;
    private RelativeLayout cleanLayout;
    private TextView cleanNumText;
    private RelativeLayout languageLayout;
    private RelativeLayout themeLayout;
    private TextView newVersionText;
    private RelativeLayout versionLayout;
    /**
     * The last upgrade reply, assigned only in update's callback; onCreateDialog dereferences it,
     * so the dialogs can only be built after a reply has arrived.
     */
    private UpgradeInfo versionInfo;
    /**
     * Assigned only in theme mode 0; onMessageNotify returns early while it is null, so other
     * theme modes never show the unread badge.
     */
    private View titleLeftView;
    /**
     * Created lazily on the first notification that passes the checks, then reused so the title
     * view gets a single badge.
     */
    private BadgeView badgeView;
    @Inject
    LauncherHandler launcherHandler;
    @Inject
    PackageInfo packageInfo;
    @Inject
    private OVersionService.AsyncIface versionService;
    @Inject
    private VersionStatus versionStatus;
    @Inject
    ImageLoader imageLoader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        rootView = inflateLayout(R.layout.activity_user_setting);
        messageButton = (Button) rootView.findViewById(R.id.user_setting_message);
        cleanLayout = (RelativeLayout) rootView.findViewById(R.id.user_setting_clean);
        languageLayout = (RelativeLayout)rootView.findViewById(R.id.user_language_switch);
        themeLayout = (RelativeLayout) rootView.findViewById(R.id.user_setting_theme);
        cleanNumText = (TextView) rootView.findViewById(R.id.user_setting_clean_num);
        adviseButton = (Button) rootView.findViewById(R.id.user_setting_advise);
        aboutButton = (Button) rootView.findViewById(R.id.user_setting_about);
        newVersionText = (TextView) rootView.findViewById(R.id.user_setting_new_version);
        versionLayout = (RelativeLayout) rootView.findViewById(R.id.user_setting_version);
        logoutButton = (Button) rootView.findViewById(R.id.user_setting_logout);

        /**
         * 如果没有去主题相关设置的地方，则隐藏主题按钮
         */
        if(getString(R.string.theme_configuration) == null || getString(R.string.theme_configuration).equals("")){
            // GONE rather than INVISIBLE, so an empty theme_configuration string removes the row
            // and its space from the list.
            themeLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached for onMessageNotify, which reads the stored unread count from it; fillView and
        // the listeners call getConfig() directly instead.
        config = getConfig();
        fillView();
        addListener();
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        // Mode 0 puts a list image in the left slot and keeps that view as the badge anchor; other
        // modes use title bar mode 1 and leave titleLeftView null.
        if(ThemeSettings.getThemeMode(mActivity) == 0){
            titleBar.setMode(3);
            titleBar.setLeftActionImage(R.drawable.com_tit_bt_list);
            titleLeftView = titleBar.getLeftView();
        }else{
            titleBar.setMode(1);
        }
        titleBar.setTitleName(R.string.main_behind_setting);
        titleBar.setBackgroundResource(ThemeSettings.getTitleBarBackground(mActivity));
        // This check runs last, so a true "title" argument overrides whichever mode the theme
        // chose.
        if (getArguments() != null && getArguments().getBoolean("title")) {
            titleBar.setMode(0);
        }
    }

    @Override
    public void onBackAction() {
        // The cast requires a MainActivity host; when it has no sliding menu, the back action does
        // nothing.
        SlidingMenu slidingMenu = ((MainActivity) getActivity()).getSlidingMenu();
        if (slidingMenu != null)
            slidingMenu.toggle();
    }

    private void fillView(){


        // Stays empty when measuring the cache throws, so the label keeps its layout text, and the
        // clean row acts only while that label is non-empty.
        String sizeStr = "";
        try {
            Logger.getInstance().d( CacheDirUtil.getCacheDir(getApplication())) ;
            sizeStr = FileSizeUtil.formatSize(FileSizeUtil.getSize(CacheDirUtil.getCacheDir(getApplication())));
            Logger.getInstance().d("" + FileSizeUtil.formatSize(FileSizeUtil.getSize(CacheDirUtil.getCacheDir(getApplication()))));
        } catch (Exception e) {
            sizeStr = "";
            e.printStackTrace();
        }
        if(sizeStr.length()>0){
            cleanNumText.setText(sizeStr);
        }

        // new_version is written by update's reply, so the marker shows the result of the last
        // check; INVISIBLE keeps the row's layout unchanged.
        if(getConfig().getBoolean("new_version", false)){
            newVersionText.setVisibility(View.VISIBLE);
        }else{
            newVersionText.setVisibility(View.INVISIBLE);
        }
    }

    private void addListener(){
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doActivity(UserMessageSettingActivity.class);
            }
        });

        cleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing starts only while the size label has text; after a clean it reads
                // "0.00M", so later taps still start a new clean.
                if(cleanNumText.getText().length()>0){
                    Logger.getInstance().d( CacheDirUtil.getCacheDir(getApplication()).exists()) ;
                    // ClearCacheTask shows a progress dialog on the UI thread, clears through
                    // imageLoader in the background, then resets the label and shows a toast.
                    new ClearCacheTask().execute(CacheDirUtil.getCacheDir(getApplication()));
                }
            }
        });

        adviseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The feedback address comes from a string resource, is expanded by UrlHelper and
                // is opened through launcherHandler like any other link.
                launcherHandler.start(getActivity(), UrlHelper.getInstance(getApplication()).buildUrl(getString(R.string.cloud_feedback_url)));
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doActivity(AboutActivity.class);
            }
        });

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // update() only starts an asynchronous request, so check_version is stored as true
                // before any reply or dialog exists.
                update();
                getConfig().putBoolean("check_version", true);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no one is logged in, the tap does nothing.
                if (!AccountManager.getInstance(getActivity()).isNotLoggedIn()) {
                    logout();
                }
            }
        });

        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The theme picker is opened inside a generic fragment host, named by class and
                // titled from a string resource.
                FragmentInstaniateActivity_.intent(getActivity()).fragmentClassName(ThemeSelectFragment.class.getName()).titleName(getString(R.string.user_setting_theme)).start();
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doActivity(LanguageActivity.class);
            }
        });
    }

    @Override
    public void onMessageNotify(long count) {
        // A notification before the activity is attached, or in a theme mode with no left view, is
        // dropped.
        if (getActivity() == null || titleLeftView == null) {
            return;
        }

        if (badgeView == null) {
            badgeView = new BadgeView(getActivity().getApplicationContext(), titleLeftView);
        }

        if (AccountManager.getInstance(getActivity()).isNotLoggedIn()) {
            badgeView.hide();
        } else {
            // A count of -1 means "use the stored count": with 5 stored under unread_count_message
            // the badge shows BadgeFormatter's text for 5, while a count of 0 or less hides it.
            if (count == -1) {
                count = config.getLong("unread_count_message", 0L);
            }
            if (count > 0) {
                badgeView.setBackgroundResource(R.drawable.com_tip_bg);
                badgeView.setText(BadgeFormatter.format(count));
                badgeView.setBadgeMargin(0, 1);
                badgeView.show();
            } else {
                badgeView.hide();
            }
        }
    }

    /**
     * Runs in AsyncTask order: onPreExecute shows the dialog, doInBackground clears the image
     * cache and always returns true, and onPostExecute dismisses the dialog and resets the label.
     */
    public class ClearCacheTask extends AsyncTask<File, Long, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(File... params) {
            imageLoader.clearCache();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean v) {
            onCleanFinished(v);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            onCleanProgress(values);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.user_setting_clean_ing), true);
        }

        protected void onCleanProgress(Long... values) {
        }

        protected void onCleanFinished(Boolean b) {
            progressDialog.dismiss();
            // The label is set to a fixed zero value instead of measuring the cache again.
            cleanNumText.setText("0.00M");
            ToastUtils.show(getActivity(), getString(R.string.user_setting_clean_success));
        }

    }

    /**
     * Id 0 builds the optional update dialog and id 1 the forced one; any other id returns null,
     * and update() only ever passes 0 or 1. The optional message adds the app name before the
     * version number, followed by the size and the description after a blank line.
     */
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        String message = "";
        switch (id) {
            case 0:
                message += getString(R.string.found_version)
                        + getResources().getString(R.string.app_name)
                        + " "
                        + versionInfo.getClientVersion().getNumber()
                        + "\n" + getString(R.string.app_size) + ": "
                        + versionInfo.getClientVersion().getFileSize() + "\n\n"
                        + versionInfo.getClientVersion().getDescription();
                final UpdateDialog.Builder builder = new UpdateDialog.Builder(
                        getActivity());
                builder.setTitle(getResources().getString(
                        R.string.dialog_update_title));
                builder.setMessage(message);
                builder.setPositiveButton(
                        getResources().getString(R.string.dialog_update_now),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                                versionStatus.startDownload(getActivity(),
                                        versionInfo.getClientVersion());
                                // Choosing to update now stores check_version as true; choosing
                                // later stores false.
                                getConfig().putBoolean("check_version", true);
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.dialog_update_later),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                getConfig().putBoolean("check_version", false);
                            }
                        });
                dialog = builder.create();
                break;

            case 1: // 强制更新
                message += getString(R.string.found_version)
                        + versionInfo.getClientVersion().getNumber()
                        + "\n" + getString(R.string.app_size) + ": "
                        + versionInfo.getClientVersion().getFileSize() + "\n\n"
                        + versionInfo.getClientVersion().getDescription();
                final MustUpdateDialog.Builder mustUpdateBuilder = new MustUpdateDialog.Builder(
                        getActivity());
                mustUpdateBuilder.setTitle(getResources().getString(
                        R.string.dialog_must_update_title));
                mustUpdateBuilder.setMessage(message);
                // In the forced dialog the negative button only dismisses; only the positive
                // button starts the download, and neither button changes config.
                mustUpdateBuilder.setNegativeButton(
                        getResources().getString(R.string.dialog_update_now),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                            }
                        });
                mustUpdateBuilder.setPositiveButton(
                        getResources().getString(R.string.dialog_update_now),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                                versionStatus.startDownload(getActivity(),
                                        versionInfo.getClientVersion());
                            }
                        });

                dialog = mustUpdateBuilder.create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * 注销
     */
    private void logout() {
        // onStart shows a progress dialog; onSuccess and onFailure both dismiss it before doing
        // their own work, and a failure is passed to ExceptionHandler.
        AccountManager.getInstance(getActivity()).logout(new LogoutCallback(){

            @Override
            public void onStart() {
                ProgressDialogHelper.showDefaultProgress(getActivity());
            }

            @Override
            public void onSuccess() {
                ProgressDialogHelper.dismissProgress();
                // 删除密码缓存
                getConfig().setString("smcp_user_password_key", "");
                // Stored credentials are removed before user data and the app data store are
                // cleared, so nothing from the old account remains.
                ShareprefenceUtil.setLoginUserName(getActivity(), null);
                ShareprefenceUtil.setLoginPassword(getActivity(), null);
                UserDataManager.getInstance().clearUserData(getActivity());
                AppDataStore.clear(getApplication().getApplicationContext());

                //从用户设置页注销需要刷新首页的状态
                try {
                    // Theme mode 0 expects a MainActivity host and mode 1 a StyleTabMainActivity;
                    // the catch stops a failed cast from skipping the logout steps that follow.
                    if(ThemeSettings.getThemeMode(mActivity) == 0){
                        ((MainActivity) mActivity).showHomePage();
                        ((MainActivity) mActivity).showVisitorState();
                    }else if(ThemeSettings.getThemeMode(mActivity) == 1){
                        ((StyleTabMainActivity) mActivity).showHomeTab();
                        ((StyleTabMainActivity) mActivity).hideNoticeNum();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // After the screen reset, a command request is dispatched and the application's
                // own logout runs; any listener that is set is notified last.
                doCommand(new Request(4096));
                ((LauncherApplication) getApplication()).logout();
                if (listener != null) {
                    listener.onLogout();
                }
            }

            @Override
            public void onFailure(Exception ex) {
                Logger.getInstance().e(ex);
                ProgressDialogHelper.dismissProgress();
                ExceptionHandler.handle(getApplication(), ex);
            }
        });

    }

    private void update() {
        // The installed versionName and the Android client type are sent; the reply arrives in
        // onComplete and is cast to UpgradeInfo.
        String version = packageInfo.versionName;
        versionService.getUpgradeInfo(version, ClientType.Android, new Callback() {

            @Override
            public void onError(Exception ex) {
                ExceptionHandler.handle(getApplication(), ex);
            }

            @Override
            public void onComplete(Object object) {
                handleUpgradeInfo((UpgradeInfo) object);
            }

            public void handleUpgradeInfo(UpgradeInfo upgradeInfo) {
                // Stored first because onCreateDialog reads the field, not the argument.
                versionInfo = upgradeInfo;
                // With a client version, flag 1 shows the marker and stores new_version, and the
                // upgrade type picks dialog 0 (OPTIONAL) or 1 (FORCE), with no dialog for any
                // other type. Without one, only flag 0 shows the toast, hides the marker and
                // clears new_version.
                if (versionInfo.getClientVersion() != null) {

                    //有新版本时本地设置new_version为true
                    if (versionInfo.getNewVersionFlag().getValue() == 1) {
                        newVersionText.setVisibility(View.VISIBLE);
                        getConfig().putBoolean("new_version", true);
                    }
                    if (versionInfo.getClientVersion().getUpgradeType().equals(UpgradeType.OPTIONAL)) {
                        onCreateDialog(0).show();
                    } else if (versionInfo.getClientVersion().getUpgradeType().equals(UpgradeType.FORCE)) {
                        onCreateDialog(1).show();
                    }
                } else {
                    if (versionInfo.getNewVersionFlag().getValue() == 0) {
                        ToastUtils.show(getActivity(), getString(R.string.not_new_version));
                        newVersionText.setVisibility(View.INVISIBLE);
                        getConfig().putBoolean("new_version", false);
                    }
                }
            }
        });
    }


}
