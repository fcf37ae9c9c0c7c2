package unnamed;

/** The page and condition of OMessageService.query. */
public class MessageQuery {

    /** Messages after (direction 0: newer than; cursor 0: the newest) or before (direction -1) the cursor id. */
    public static class Page {
        public long cursor;
        public int direction;
        public int size;
    }

    /** Which messages: all but those with the excluded status. */
    public static class Condition {
        public MessageStatus excludeStatus;
    }

    public static Page buildPage(long cursor, int direction, int size) {
        Page page = new Page();
        page.cursor = cursor;
        page.direction = direction;
        page.size = size;
        return page;
    }

    public static Condition buildCondition() {
        Condition condition = new Condition();
        condition.excludeStatus = MessageStatus.DELETED;
        return condition;
    }
}
