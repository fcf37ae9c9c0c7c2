package unnamed;

import java.util.List;

/** A page of messages, newest first, and the newest id of the page (the cursor to query newer ones from). */
public class MessageResult {
    private List<MessageItem> items;
    private long cursor;

    public List<MessageItem> getItems() {
        return items;
    }

    public long getCursor() {
        return cursor;
    }
}
