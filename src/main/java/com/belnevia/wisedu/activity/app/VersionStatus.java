/*
 * Downloads an upgrade package with the injected AsyncHttpClient into the external cache and opens
 * it with the system package installer. A progress dialog shows in between. The request URL is the
 * configured base URL with the version's relative URL appended. On success or failure the dialog
 * is dismissed first, and a failure only shows the network error toast.
 */
package com.belnevia.wisedu.activity.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belnevia.bjlhdx.R;
import com.google.inject.Inject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;
import unnamed.AppConfig;
import unnamed.ProgressDialogHelper;
import unnamed.ToastUtils;
import unnamed.UpgradeInfo;

/** Downloads a new version's package from the server and hands it to the installer. */
public class VersionStatus {
    @Inject
    private AsyncHttpClient httpClient;

    public void startDownload(final Activity activity, UpgradeInfo.ClientVersion version) {
        ProgressDialogHelper.showProgressById(activity, R.string.version_downloading);
        // The file name includes the version number, so each version gets its own file, and
        // downloading the same version again writes to the same file.
        File file = new File(activity.getExternalCacheDir(), "bjlhdx-" + version.getNumber() + ".apk");
        httpClient.get(AppConfig.getBaseUrl(activity) + version.getUrl(), new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                ProgressDialogHelper.dismissProgress();
                activity.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                ProgressDialogHelper.dismissProgress();
                ToastUtils.show(activity, R.string.error_network);
            }
        });
    }
}
