/*
 * Holds the splash service's async interface, whose only call delivers an image record through the
 * SDK Callback, so ServiceClient runs it asynchronously.
 */
package com.belnevia.scc.api.center.open.splash;

import com.belnevia.scc.api.center.open.imagelist.TImageItem;
import com.belnevia.scc.android.sdk.client.Callback;

public class OSplashService {
    public interface AsyncIface {
        void querySplashImageItem(Callback<TImageItem> callback);
    }
}
