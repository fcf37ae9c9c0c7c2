/*
 * Both cursors are 0 in an entity from buildNew. The fixed serialVersionUID keeps stored copies
 * readable.
 */
package com.belnevia.wisedu.entity;

import java.io.Serializable;

/** A user's message cursors: the newest id fetched, and the id up to which messages were deleted. */
public class CursorEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private long messageCurosr;
    private long messageDeleteCursor;

    public static CursorEntity buildNew() {
        return new CursorEntity();
    }

    public long getMessageCurosr() {
        return messageCurosr;
    }

    public void setMessageCurosr(long messageCurosr) {
        this.messageCurosr = messageCurosr;
    }

    public long getMessageDeleteCursor() {
        return messageDeleteCursor;
    }

    public void setMessageDeleteCursor(long messageDeleteCursor) {
        this.messageDeleteCursor = messageDeleteCursor;
    }
}
