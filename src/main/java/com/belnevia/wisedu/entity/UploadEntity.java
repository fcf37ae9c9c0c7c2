/*
 * The id has no setter, and a new instance reads 0 until the field is filled.
 */
package com.belnevia.wisedu.entity;

/** The server's answer to a file upload: the stored file's id. */
public class UploadEntity {
    private long id;

    public long getId() {
        return id;
    }
}
