package unnamed;

public interface ServiceCallback<T> extends com.belnevia.scc.android.sdk.client.Callback<T> {
}
