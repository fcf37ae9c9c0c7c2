/*
 * Checked exception for a server answer other than HTTP 200. It keeps the status in a public final
 * field and the server's text as its message.
 */
package com.belnevia.scc.android.sdk.client;

/** A server answer other than HTTP 200; the message is the server's text. */
public class ServiceException extends Exception {
    public final int status;

    public ServiceException(int status, String message) {
        super(message);
        this.status = status;
    }
}
