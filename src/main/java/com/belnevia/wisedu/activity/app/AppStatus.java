/*
 * Tracks and changes the install state of apps for their buttons as a bit set. covertStatus
 * derives the state from the package manager or AppDataStore, plus two in-memory sets of install
 * URLs: those downloading and those whose download failed. convertRes maps the bits to a label,
 * and action performs the tap and returns the next bits. Changes are announced through
 * LauncherApplication.notifyStatusChanged when a package is added or removed, when a download ends
 * and when a web app is added, so callers re-read the status then. Being a singleton, the sets are
 * shared by every screen.
 */
package com.belnevia.wisedu.activity.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belnevia.bjlhdx.R;
import com.belnevia.scc.api.open.application.OApplicationService;
import com.belnevia.wisedu.application.LauncherApplication;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppDataStore;
import unnamed.AppInfo;
import unnamed.AppItem;
import unnamed.AsyncCallable;
import unnamed.AsyncExecutor;
import unnamed.AvatarUrlBuilder;
import unnamed.Callback;
import unnamed.ExceptionHandler;
import unnamed.IoUtils;
import unnamed.RunType;

/**
 * The install button of an app: its status as bits, the label of a status, and the action that a
 * tap takes. A native app's package is downloaded and handed to the system installer, a web or
 * hybrid app is added to the user's apps (the home grid); an installed or added app opens.
 */
@Singleton
public class AppStatus {
    /** An installed native app has a newer version; kept through download re-checks. */
    public static final int UPDATE = 0x01;
    public static final int DOWNLOADING = 0x02;
    public static final int DOWNLOADED = 0x04;
    public static final int FAILED = 0x08;
    /** Not installed (native) or not among the user's apps (web, hybrid). */
    public static final int INSTALL = 0x10;
    public static final int OPEN = 0x20;
    /** A web or hybrid app just added to the user's apps. */
    public static final int ADDED = 0x40;

    private final LauncherApplication app;
    /**
     * These sets are synchronized because the download callbacks change them while covertStatus
     * may read them from another thread.
     */
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Install URLs whose last download failed. A URL is removed when its download is retried.
     */
    private final Set<String> failed = Collections.synchronizedSet(new HashSet<String>());
    @Inject
    private OApplicationService.AsyncIface applicationService;

    @Inject
    AppStatus(final LauncherApplication app) {
        this.app = app;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The package data scheme lets these package broadcasts match. An install or removal of
        // any package triggers a status-change notice.
        filter.addDataScheme("package");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                app.notifyStatusChanged(LauncherApplication.APP_INSTALL);
            }
        }, filter);
    }

    /** The status of the app now; may run off the main thread. */
    public int covertStatus(Context context, AppInfo info) {
        if (info.getRunType() != RunType.NATIVE) {
            // Web and hybrid apps count as installed once they are in AppDataStore.
            return AppDataStore.contains(context, info.getId()) ? OPEN : INSTALL;
        }
        try {
            // For a native app, the open URL is the package name looked up here.
            PackageInfo installed = context.getPackageManager().getPackageInfo(info.getOpenUrl(), 0);
            // Only an exact match of the version strings counts as up to date. Any other installed
            // version is checked for a download, with the UPDATE bit set.
            return info.getDetailInfo().getVersion().equals(installed.versionName) ? OPEN
                    : converDownloadStatus(info.getInstallUrl(), UPDATE);
        } catch (PackageManager.NameNotFoundException e) {
            return converDownloadStatus(info.getInstallUrl(), 0);
        }
    }

    /** The status from the download of the package; flagBit is UPDATE for an installed app, else 0. */
    public int converDownloadStatus(String installUrl, int flagBit) {
        // The checks run in precedence order: a running download, then a finished file on disk,
        // then the failed set.
        if (downloading.contains(installUrl)) {
            return DOWNLOADING | flagBit;
        }
        if (file(installUrl).exists()) {
            // A finished package still needs installing. For an update this gives DOWNLOADED |
            // INSTALL | UPDATE (0x15).
            return DOWNLOADED | INSTALL | flagBit;
        }
        // For example, an outdated installed app that was never downloaded gives OPEN | UPDATE
        // (0x21), and a failed first install gives FAILED (0x08).
        return (failed.contains(installUrl) ? FAILED : flagBit == UPDATE ? OPEN : INSTALL) | flagBit;
    }

    /** The button's label. */
    public int convertRes(int status) {
        // The checks are ordered, so DOWNLOADING wins over everything and FAILED wins over UPDATE.
        // For example, 0x15 is not downloading, not failed, and has UPDATE but also DOWNLOADED, so
        // it falls through to the install label.
        if ((status & DOWNLOADING) != 0) {
            return R.string.app_status_downloading;
        }
        if ((status & FAILED) != 0) {
            return R.string.app_status_retry;
        }
        if ((status & UPDATE) != 0 && (status & DOWNLOADED) == 0) {
            return R.string.app_status_update;
        }
        return (status & (OPEN | ADDED)) != 0 ? R.string.app_status_open : R.string.app_status_install;
    }

    /** Does what the button offers in the status and returns the new status. */
    public int action(Activity activity, AppInfo info, Integer status) {
        // A tap during a download does nothing.
        if ((status & DOWNLOADING) != 0) {
            return status;
        }
        if ((status & DOWNLOADED) != 0) {
            // A downloaded package is handed to the system installer and the status is returned
            // unchanged. A later package broadcast prompts the re-read.
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(
                    Uri.fromFile(file(info.getInstallUrl())), "application/vnd.android.package-archive"));
            return status;
        }
        // OPEN | UPDATE does not stop here, so tapping an outdated native app downloads the new
        // package instead of opening it.
        if ((status & (OPEN | ADDED)) != 0 && (status & UPDATE) == 0) {
            return OPEN;
        }
        if (info.getRunType() == RunType.NATIVE) {
            download(info.getInstallUrl());
            // The UPDATE bit is carried over, so the status still marks an update while and after
            // it downloads.
            return DOWNLOADING | (status & UPDATE);
        }
        add(activity, info);
        return ADDED;
    }

    private File file(String installUrl) {
        // The name is the hex form of the URL's String hashCode, which is deterministic, so the
        // same URL maps to the same file across calls and restarts.
        return new File(app.getExternalFilesDir("apk"), Integer.toHexString(installUrl.hashCode()) + ".apk");
    }

    private void download(final String installUrl) {
        // Clearing the failure and marking the download before the task starts makes the next
        // status read return DOWNLOADING at once.
        failed.remove(installUrl);
        downloading.add(installUrl);
        AsyncExecutor.execute(new AsyncCallable<Void>() {
            @Override
            public Void call() throws Exception {
                // The data goes to a .part file that is renamed only at the end. Until then
                // file(installUrl).exists() stays false, so a half-written package never reads as
                // DOWNLOADED.
                File part = new File(file(installUrl).getPath() + ".part");
                InputStream in = new URL(installUrl).openStream();
                FileOutputStream out = new FileOutputStream(part);
                try {
                    IoUtils.copyStream(in, out);
                } finally {
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                }
                part.renameTo(file(installUrl));
                return null;
            }

            @Override
            public void onComplete(Void result) {
                // The URL is removed from downloading before the notice, so the re-read status
                // sees the outcome.
                downloading.remove(installUrl);
                app.notifyStatusChanged(LauncherApplication.DOWNLOAD);
            }

            @Override
            public void onError(Exception e) {
                downloading.remove(installUrl);
                // Marking the URL failed makes the label offer a retry, and the next tap downloads
                // again.
                failed.add(installUrl);
                app.notifyStatusChanged(LauncherApplication.DOWNLOAD);
            }
        });
    }

    private void add(final Activity activity, AppInfo info) {
        final AppItem item = new AppItem();
        // id and appId both take the app's id.
        item.id = item.appId = info.getId();
        item.title = info.getName();
        item.openUrl = info.getOpenUrl();
        item.iconUrl = AvatarUrlBuilder.getAvatarUrl(info.getIcon());
        // The item is stored locally only after the server accepts the addition. action has
        // already returned ADDED, but on error nothing is stored, so the next covertStatus gives
        // INSTALL again.
        applicationService.addUserApplications(Collections.singleton(info.getId()), new Callback<Void>() {
            @Override
            public void onComplete(Void result) {
                AppDataStore.addItem(app, item);
                app.notifyStatusChanged(LauncherApplication.HYBRID_INSTALL);
            }

            @Override
            public void onError(Exception error) {
                ExceptionHandler.handle(activity, error);
            }
        });
    }
}
