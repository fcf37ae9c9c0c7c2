package unnamed;

/** The answer of an ApiClient request, on the main thread; objs are the request's extras (never null). */
public interface ResponseCallback {

	void onSuccess(String url, String data, Object... objs);

	void onFailure(String url, int state, String msg, Object... objs);
}
