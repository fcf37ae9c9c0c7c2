package unnamed;

import android.content.Context;
import android.os.Environment;

/** Readies a download from the browser. */
public class DownloadHelper {

	/** Makes the download folder in the public storage. */
	public static void prepare(Context context) {
		Environment.getExternalStoragePublicDirectory("/wisedu/download").mkdirs();
	}
}
