/*
 * Mimics DownloadManager's request-and-enqueue calls: a Request records the URI and the target
 * file, and enqueue copies the URL's content into that file on a new thread.
 * setDestinationInExternalPublicDir must be called before enqueue, because the thread writes to
 * destination. Ids come from a counter starting at 1 that the synchronized enqueue advances, and
 * nothing tracks them afterwards.
 */
package unnamed;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** The system DownloadManager's part that the browser uses, for devices without it (below Honeycomb). */
public class DownloadManagerCompat {
	private long nextId = 1;

	public static class Request {
		final Uri uri;
		File destination;

		public Request(Uri uri) {
			this.uri = uri;
		}

		/** The file is saved as it comes: the type is not kept. */
		public Request setMimeType(String mimeType) {
			return this;
		}

		/** There is no downloads list to show it in. */
		public Request setVisibleInDownloadsUi(boolean visible) {
			return this;
		}

		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			destination = new File(Environment.getExternalStoragePublicDirectory(dirType), subPath);
			return this;
		}
	}

	/** Downloads the request's file in the background; returns its id. */
	public synchronized long enqueue(final Request request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Parent folders are created first so that FileOutputStream can create the file. A
				// failure is only printed, and the caller is not told.
				request.destination.getParentFile().mkdirs();
				try (InputStream in = new URL(request.uri.toString()).openStream();
						OutputStream out = new FileOutputStream(request.destination)) {
					IoUtils.copyStream(in, out);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// The id is returned at once, before the download finishes.
		return nextId++;
	}
}
