/*
 * A plain Serializable record filled through setters, each of which stores its argument as given,
 * null included. The fixed serialVersionUID keeps serialized copies readable while the fields stay
 * compatible.
 */
package com.belnevia.wisedu.entity;

import java.io.Serializable;

/** A message as the message list shows and caches it. */
public class TalkMsgEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String messageId;
    private String bizKey;
    private String catalog;
    private String subject;
    private String body;
    private long timeline;
    private boolean read;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setBizKey(String bizKey) {
        this.bizKey = bizKey;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getTimeline() {
        return timeline;
    }

    public void setTimeline(long timeline) {
        this.timeline = timeline;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
