/*
 * Image record with getters only. The id is a boxed Long and can be null; idFile is a primitive
 * and is 0 when never set.
 */
package com.belnevia.scc.api.center.open.imagelist;

/** An image record: its id and the id of its stored file. */
public class TImageItem {
    private Long id;
    private long idFile;

    public Long getId() {
        return id;
    }

    public long getIdFile() {
        return idFile;
    }
}
