/*
 * A mutable bean with an id, an image address and a target URI; PosterView loads getUrl for items
 * of this type.
 */
package com.belnevia.widget.poster;

/** A poster: the image it shows (url) and the URI it opens (uri). */
public class Poster {
    private long id;
    private String url;
    private String uri;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
