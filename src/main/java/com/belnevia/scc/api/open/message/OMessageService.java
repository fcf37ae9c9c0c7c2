/*
 * Message calls: query reads a page of the user's messages under a condition into a MessageResult,
 * and updateStatus changes the status of messages.
 */
package com.belnevia.scc.api.open.message;

import com.belnevia.scc.android.sdk.client.Callback;

import java.util.List;

import unnamed.MessageQuery;
import unnamed.MessageResult;
import unnamed.MessageStatus;
import unnamed.ServiceCallback;

/** The server's message service: the signed-in user's messages by cursor, and their status. */
public interface OMessageService {

    interface AsyncIface {
        /**
         * The result arrives through the SDK Callback, so ServiceClient runs this call
         * asynchronously and decodes the answer as MessageResult.
         */
        void query(MessageQuery.Page page, MessageQuery.Condition condition, Callback<MessageResult> callback);

        /** Sets the status of the messages with those ids (null: all the user's messages). */
        void updateStatus(List<Long> ids, MessageStatus status, ServiceCallback<Void> callback);
    }
}
