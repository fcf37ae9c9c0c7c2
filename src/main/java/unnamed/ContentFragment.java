/*
 * Base fragment whose subclasses override hooks rather than framework methods. onAttach keeps the
 * Application, which onCreate then uses to inject fields such as MessageCommands. inflateLayout
 * places a layout under a TitleBar. doCamera and doGallery start picture requests, and
 * onActivityResult turns their results into a cached JPEG file URI for onReturnImageUri. doCommand
 * routes message requests through MessageCommands for the user name in PreferenceStore. The hooks
 * are empty here and do nothing until overridden.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belnevia.sdk.model.entity.Request;
import com.belnevia.sdk.model.entity.Response;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.wisedu.application.LauncherApplication;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Base of the app's fragments: injects the @Inject fields in onCreate, gives the layout a TitleBar
 * (initTitleBar sets it up; left calls onBackAction, right onGoAction), takes pictures from the
 * camera or the gallery, and receives the unread count in onMessageNotify (-1: read the stored one).
 */
public class ContentFragment extends Fragment {

    /**
     * Request codes told apart in onActivityResult; any other code is ignored there.
     */
    private static final int REQUEST_CAMERA = 0x100;
    private static final int REQUEST_GALLERY = 0x101;

    private Application application;
    /**
     * Set by the last doCamera or doGallery call and read when its result arrives; a second
     * request made before the first returns overrides it.
     */
    private boolean crop;
    @Inject
    private MessageCommands messageCommands;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = activity.getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The injection below relies on the application saved in onAttach, which the fragment
        // lifecycle calls before onCreate.
        super.onCreate(savedInstanceState);
        ((LauncherApplication) application).inject(this);
    }

    public PreferenceStore getConfig() {
        // A new PreferenceStore is built over the application on each call.
        return new PreferenceStore(application);
    }

    public Application getApplication() {
        return application;
    }

    public View findViewById(int id) {
        // Returns null until the view exists and again after it is destroyed.
        return getView() == null ? null : getView().findViewById(id);
    }

    /** The layout under this fragment's TitleBar. */
    public View inflateLayout(int layoutRes) {
        TitleBar titleBar = new TitleBar(getActivity());
        // Left and right taps go to overridable hooks, both empty here.
        titleBar.setOnActionChangedListener(new TitleBar.OnActionChangedListener() {
            @Override
            public void onLeftActionClick() {
                onBackAction();
            }

            @Override
            public void onRightActionClick() {
                onGoAction();
            }
        });
        // Inflated without a parent; ViewFactory.withTitleBar then joins it with the bar.
        View content = LayoutInflater.from(getActivity()).inflate(layoutRes, null);
        // Runs after the listener is set and before the bar is combined with the content, so
        // subclasses can set titles and actions here.
        initTitleBar(titleBar);
        return ViewFactory.withTitleBar(titleBar, content);
    }

    public void initTitleBar(TitleBar titleBar) {
    }

    public void onBackAction() {
    }

    public void onGoAction() {
    }

    public void onMessageNotify(long count) {
    }

    /** Runs a command on the signed-in user's message cache; its answer, if any, goes to onCommandSuccess. */
    public void doCommand(Request request) {
        // The user name comes from the stored config and is null if none is saved; a null response
        // means onCommandSuccess is not called.
        Response response = messageCommands.execute(getConfig().getString(AccountManager.KEY_USER_NAME, null), request);
        if (response != null) {
            onCommandSuccess(response);
        }
    }

    public void onCommandSuccess(Response response) {
    }

    public void doActivity(Class<?> activityClass) {
        doActivity(activityClass, null);
    }

    public void doActivity(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(getActivity(), activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** Takes a photo; crop keeps its centre square. The result comes to onReturnImageUri. */
    public void doCamera(boolean crop) {
        this.crop = crop;
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    /** Picks a picture from the gallery; crop keeps its centre square. The result comes to onReturnImageUri. */
    public void doGallery(boolean crop) {
        this.crop = crop;
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, missing data and other request codes return here without calling
        // onReturnImageUri.
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        try {
            Bitmap bitmap;
            if (requestCode == REQUEST_CAMERA) {
                // The camera intent names no output file, so the result is the small bitmap the
                // camera app puts in the "data" extra.
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                // Gallery results are decoded from the returned content URI.
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            if (crop) {
                // Keeps the centre square: a 640x480 image gives side 480, an x offset of 80 and a
                // y offset of 0.
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
            }
            // The timestamp keeps names apart, so each picture writes a new file in the cache
            // directory.
            File file = new File(getActivity().getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            onReturnImageUri(Uri.fromFile(file).toString());
        } catch (Exception e) {
            // Any failure, such as a null bitmap from a stream that cannot be decoded, is logged,
            // and no URI is delivered.
            Logger.getInstance().e(e);
        }
    }

    public void onReturnImageUri(String strUri) {
    }

    public void onReturnBitmap(String strUri, ImageView imageView, Bitmap bitmap, File file) {
    }
}
