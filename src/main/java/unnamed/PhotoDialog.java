package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;

/** Asks where a photo comes from: the camera or the gallery. Its views are set once it is shown. */
public class PhotoDialog extends Dialog {
    public View divider;
    public TextView titleView;
    public Button cameraButton;
    public Button galleryButton;

    public PhotoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo);
        divider = findViewById(R.id.photo_divider);
        titleView = (TextView) findViewById(R.id.photo_title);
        cameraButton = (Button) findViewById(R.id.photo_camera);
        galleryButton = (Button) findViewById(R.id.photo_gallery);
    }
}
