package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/** Starts an activity's shares (the system's share chooser) and takes their results. */
public class ShareDelegate {
	static final int REQUEST_SHARE = 0x5348;

	private Activity activity;

	public ShareDelegate(Activity activity) {
		this.activity = activity;
	}

	/** Offers the text to the apps that take ACTION_SEND; nothing once released. */
	public void share(String title, String body, String iconUrl, String url) {
		if (activity == null) {
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, body + "\n" + url)
				.putExtra("icon_url", iconUrl);
		activity.startActivityForResult(Intent.createChooser(send, title), REQUEST_SHARE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SHARE) {
			Log.v("ShareDelegate", "share ended: " + resultCode);
		}
	}

	public void release() {
		activity = null;
	}
}
