/*
 * Marks Serializable items delivered over XMPP; each one handles itself when doProcess gives it
 * the XmppManager.
 */
package unnamed;

import org.elderen.push.XmppManager;

import java.io.Serializable;

/** Something that arrived through the XMPP connection and knows how to process itself. */
public interface XmppProcessable extends Serializable {
    void doProcess(XmppManager xmppManager);
}
