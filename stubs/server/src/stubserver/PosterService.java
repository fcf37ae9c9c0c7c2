/* Part of the campus server's stand-in (see StubServer): the posters of data/posters.json. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PosterService {
    private final StubServer server;

    public PosterService(StubServer server) {
        this.server = server;
    }

    private static boolean is(JsonObject query, String field, JsonObject poster, String posterField) {
        return !query.has(field) || query.get(field).equals(poster.get(posterField));
    }

    /**
     * query(PosterQuery, PosterQueryOptions): the posters of the location, status and platform,
     * sorted by the order attribute (position) and type, the page at offset/limit; each item holds
     * its base when the options ask for it.
     */
    public Object query(Call call) {
        JsonObject query = call.arg(0, JsonObject.class);
        JsonObject options = call.arg(1, JsonObject.class);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.data("posters").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (is(query, "location", p, "location") && is(query, "status", p, "status")
                    && (!query.has("platform") || p.getAsJsonArray("platforms").contains(query.get("platform")))) {
                found.add(p);
            }
        }
        if (query.has("tPosterOrderAttr")) {
            String attr = query.get("tPosterOrderAttr").getAsString().toLowerCase();
            Comparator<JsonObject> order = Comparator.comparingLong(p -> p.get(attr).getAsLong());
            found.sort("DESC".equals(query.has("tPosterOrderType") ? query.get("tPosterOrderType").getAsString() : "") ? order.reversed() : order);
        }
        int offset = query.has("offset") ? query.get("offset").getAsInt() : 0;
        int limit = query.has("limit") ? query.get("limit").getAsInt() : found.size();
        boolean base = ApplicationService.flag(options, "all") || ApplicationService.flag(options, "base");
        JsonArray items = new JsonArray();
        for (JsonObject p : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
            JsonObject item = new JsonObject();
            if (base) {
                JsonObject b = new JsonObject();
                for (String f : new String[] {"id", "idFile", "url"}) {
                    b.add(f, p.get(f));
                }
                if (p.get("url").getAsString().startsWith("pages/")) {
                    b.addProperty("url", server.baseUrl() + p.get("url").getAsString());
                }
                item.add("base", b);
            }
            items.add(item);
        }
        return ApplicationService.page(items, found.size());
    }

    /** addPosterView(posterId): counts one view of the poster. */
    public Object addPosterView(Call call) throws StubException {
        long id = call.arg(0, Long.class);
        for (JsonElement e : server.data("posters").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsLong() == id) {
                p.addProperty("views", p.get("views").getAsLong() + 1);
                return null;
            }
        }
        throw new StubException(404, "no such poster: " + id);
    }
}
