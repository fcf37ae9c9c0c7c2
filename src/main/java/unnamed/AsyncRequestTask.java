/*
 * Minimal form poster built on AsyncTask and HttpURLConnection; subclasses implement only
 * onResult. The name given to the constructor is used as the log tag for failures.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POSTs args[0] with the name/value pairs args[1..] as form fields on a worker thread and hands the
 * body to onResult on the UI thread; any failure hands over null.
 */
public abstract class AsyncRequestTask extends AsyncTask<String, Void, String> {
	protected Context mContext;
	private String name;

	public AsyncRequestTask(Context context, String name) {
		this.mContext = context;
		this.name = name;
	}

	public abstract void onResult(String result);

	@Override
	protected String doInBackground(String... args) {
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are read two at a time from index 1, so {url, "a", "1", "b", "2"} gives
			// "a=1&b=2"; a trailing name without a value is dropped.
			for (int i = 1; i + 1 < args.length; i += 2) {
				form.append(i > 1 ? "&" : "").append(URLEncoder.encode(args[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(args[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(args[0]).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws for HTTP error statuses, so such responses end in the catch
			// and yield null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, including a malformed URL, is logged under the constructor's name
			// together with the URL.
			Log.w(name, "request failed: " + args[0], e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		onResult(result);
	}
}
