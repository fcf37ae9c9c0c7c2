/*
 * Part of the campus server's stand-in (see StubServer): the web pages the in-app browser opens,
 * GET /pages/<name>, made from data/pages.json: an HTML page with its title, text and links (a link's
 * query, e.g. share fields, is URL-encoded), or a zip download of an entry's files.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WebPages implements StubServer.Route {
    private final StubServer server;

    public WebPages(StubServer server) {
        this.server = server;
    }

    @Override
    public Object handle(Call call) throws Exception {
        String name = call.path.substring("/pages/".length());
        JsonObject page = server.data("pages").getAsJsonObject().getAsJsonObject(name);
        if (page == null) {
            throw new StubException(404, "no such page: " + name);
        }
        if (page.has("files")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, JsonElement> f : page.getAsJsonObject("files").entrySet()) {
                    zip.putNextEntry(new ZipEntry(f.getKey()));
                    zip.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                }
            }
            call.contentType = "application/zip";
            return bytes.toByteArray();
        }
        String title = page.get("title").getAsString();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1><p>")
                .append(page.get("text").getAsString()).append("</p><ul>");
        for (JsonElement e : page.getAsJsonArray("links")) {
            JsonObject link = e.getAsJsonObject();
            StringBuilder href = new StringBuilder(link.get("page").getAsString());
            if (link.has("query")) {
                char sep = '?';
                for (Map.Entry<String, JsonElement> q : link.getAsJsonObject("query").entrySet()) {
                    href.append(sep).append(q.getKey()).append('=')
                            .append(URLEncoder.encode(q.getValue().getAsString(), StandardCharsets.UTF_8));
                    sep = '&';
                }
            }
            html.append("<li><a href=\"").append(href.toString().replace("&", "&amp;")).append("\">")
                    .append(link.get("label").getAsString()).append("</a></li>");
        }
        call.contentType = "text/html; charset=utf-8";
        return html.append("</ul></body></html>").toString();
    }
}
