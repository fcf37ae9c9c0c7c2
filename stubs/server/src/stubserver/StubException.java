/* Part of the campus server's stand-in (see StubServer): an error answered with an HTTP status. */
package stubserver;

public class StubException extends Exception {
    final int status;

    public StubException(int status, String message) {
        super(message);
        this.status = status;
    }
}
