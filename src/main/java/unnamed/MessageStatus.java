package unnamed;

/** A message's status on the server. */
public enum MessageStatus {
    UNREAD, READ, DELETED
}
