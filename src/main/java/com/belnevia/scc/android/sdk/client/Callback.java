/*
 * Result interface: onComplete receives the decoded answer, onError the exception from a failed
 * call.
 */
package com.belnevia.scc.android.sdk.client;

/** The answer of an asynchronous service call, delivered on the main thread. */
public interface Callback<T> {
    void onComplete(T result);

    void onError(Exception error);
}
