/*
 * Sends form POSTs to the configured server and reports each outcome to a ResponseCallback. One
 * shared instance is kept per Context and rebuilt whenever a different Context is passed. Each
 * instance owns its own AsyncHttpClient. post builds the form from the map, refreshes the token
 * header from AccountManager, resolves the URL through AppConfig, and relays the library's success
 * or failure back with the original path and extras.
 */
package unnamed;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * The salary and course modules' HTTP client: a POST to the server's base URL + path, the params as
 * form fields. The body goes to onSuccess, an HTTP error or I/O failure (state 0) to onFailure, with
 * the same path and the extras. The signed-in user's token goes as the header "token".
 */
public class ApiClient {
	private static ApiClient instance;

	private final Context context;
	private final AsyncHttpClient client = new AsyncHttpClient();

	private ApiClient(Context context) {
		this.context = context;
	}

	public static synchronized ApiClient getInstance(Context context) {
		// Compared by identity, so each new Context object yields a fresh client.
		if (instance == null || instance.context != context) {
			instance = new ApiClient(context);
		}
		return instance;
	}

	public void post(final String path, final ResponseCallback callback, Map<String, Object> params,
			Object... extras) {
		// A null varargs array becomes an empty one, so callbacks never receive null extras.
		final Object[] objs = extras == null ? new Object[0] : extras;
		RequestParams form = new RequestParams();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// Every value is sent as its String.valueOf text, so a null value is sent as "null".
			form.put(e.getKey(), String.valueOf(e.getValue()));
		}
		String token = AccountManager.getInstance(context).getToken();
		// Removed before each request so that a call made with no token carries none left over
		// from an earlier call.
		client.removeHeader("token");
		if (token != null) {
			client.addHeader("token", token);
		}
		// The path's first character is dropped, so a base ending in "/" plus "/salary/list"
		// yields base + "salary/list" with a single slash.
		client.post(AppConfig.getBaseUrl(context) + path.substring(1), form, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
				callback.onSuccess(path, body, objs);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
				// Prefers the server's body; when there is none, the error's toString text is
				// passed instead.
				callback.onFailure(path, statusCode, body != null ? body : String.valueOf(error), objs);
			}
		});
	}
}
