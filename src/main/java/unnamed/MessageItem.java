package unnamed;

/** A message of the user's message box: its id and its content. */
public class MessageItem {
    private long id;
    private Message message;

    public long getId() {
        return id;
    }

    public Message getMessage() {
        return message;
    }

    public static class Message {
        private String bizKey;
        private String catalog;
        private String subject;
        private String body;
        private long createAt;

        public String getBizKey() {
            return bizKey;
        }

        public String getCatalog() {
            return catalog;
        }

        public String getSubject() {
            return subject;
        }

        public String getBody() {
            return body;
        }

        public long getCreateAt() {
            return createAt;
        }
    }
}
