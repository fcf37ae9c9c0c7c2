package unnamed;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** A listener of one image load, with the failure given as od. */
public abstract class pe implements ImageLoadingListener {
    public abstract void onLoadingFailed(String imageUri, View view, od failReason);

    /** A part of a region-decoded image is ready; Universal Image Loader decodes whole images and never calls it. */
    public abstract void onLoadingRegionComplete(String imageUri, View view, Object region);

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onLoadingFailed(imageUri, view, new od(failReason));
    }
}
