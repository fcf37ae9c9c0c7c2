/*
 * Creates the wisedu folder under the public Download directory; mkdirs leaves a folder that
 * already exists as it is.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Readies a download from the browser. */
public class DownloadHelper {

	/** Makes the browser's download folder: wisedu in the public Download folder. */
	public static void prepare(Context context) {
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wisedu").mkdirs();
	}
}
