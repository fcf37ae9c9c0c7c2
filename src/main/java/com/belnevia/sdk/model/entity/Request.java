/*
 * Command value: an int key that never changes, with data that is null when only the key is given
 * and can be replaced later through setData.
 */
package com.belnevia.sdk.model.entity;

/** A command a fragment hands to ContentFragment.doCommand: its key and its data. */
public class Request {
    private final int key;
    private Object data;

    public Request(int key) {
        this.key = key;
    }

    public Request(int key, Object data) {
        this.key = key;
        this.data = data;
    }

    public int getKey() {
        return key;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
