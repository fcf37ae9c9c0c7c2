/*
 * Local alias of the SDK callback type, so service calls in this package take onComplete and
 * onError handlers under one short name.
 */
package unnamed;

public interface Callback<T> extends com.belnevia.scc.android.sdk.client.Callback<T> {
}
