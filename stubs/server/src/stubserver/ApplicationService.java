/*
 * Part of the campus server's stand-in (see StubServer): the app catalogue and the users' apps of
 * data/apps.json. The catalogue: queryApplications, downApp; the package files under /apk/<id>;
 * the user's apps (the home grid, in the user's order; "default" for a visitor): addUserApplications,
 * queryUserApplications, orderUserApplications, removeUserApplications.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApplicationService implements StubServer.Route {
    private final StubServer server;

    public ApplicationService(StubServer server) {
        this.server = server;
    }

    private JsonObject data() {
        return server.data("apps").getAsJsonObject();
    }

    JsonObject app(long id) throws StubException {
        for (JsonElement e : data().getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new StubException(404, "no such app: " + id);
    }

    /** A copy of the app whose server paths (package file, web page) are made absolute URLs. */
    JsonObject resolved(JsonObject app) {
        JsonObject copy = app.deepCopy();
        if (copy.has("installUrl")) {
            copy.addProperty("installUrl", server.baseUrl() + copy.get("installUrl").getAsString());
        }
        if (copy.get("openUrl").getAsString().startsWith("pages/")) {
            copy.addProperty("openUrl", server.baseUrl() + copy.get("openUrl").getAsString());
        }
        return copy;
    }

    /** True when the query leaves the field out or the app's value (or one of its values) is in it. */
    private static boolean matches(JsonObject query, String field, JsonElement value) {
        JsonElement wanted = query.get(field);
        if (wanted == null || wanted.isJsonNull()) {
            return true;
        }
        JsonArray values = value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
        if (!value.isJsonArray()) {
            values.add(value);
        }
        for (JsonElement v : values) {
            if (wanted.getAsJsonArray().contains(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * queryApplications(AppQuery, AppQueryOptions): the apps matching ids, status, device, OS, category
     * and keyword (in name, developer or description), the page at offset/limit, and the total; detailInfo and
     * statInfo only when the options ask for them.
     */
    public Object queryApplications(Call call) {
        JsonObject query = call.arg(0, JsonObject.class);
        JsonObject options = call.arg(1, JsonObject.class);
        String keyword = query.has("keyword") ? query.get("keyword").getAsString().trim().toLowerCase(Locale.ROOT) : "";
        JsonArray found = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            String text = (app.get("name").getAsString() + " " + app.get("developer").getAsString() + " "
                    + app.getAsJsonObject("detailInfo").get("description").getAsString()).toLowerCase(Locale.ROOT);
            if (matches(query, "status", app.get("status")) && matches(query, "deviceTypes", app.get("deviceTypes"))
                    && matches(query, "osTypes", app.get("osTypes")) && matches(query, "catIds", app.get("catId"))
                    && matches(query, "ids", app.get("id"))
                    && matches(query, "runTypes", app.get("runType")) && text.contains(keyword)) {
                found.add(app);
            }
        }
        long offset = query.has("offset") ? query.get("offset").getAsLong() : 0;
        long limit = query.has("limit") ? query.get("limit").getAsLong() : found.size();
        JsonArray items = new JsonArray();
        for (long i = offset; i < found.size() && i < offset + limit; i++) {
            JsonObject app = resolved(found.get((int) i).getAsJsonObject());
            for (String part : new String[] {"detail", "stat"}) {
                if (!flag(options, "all") && !flag(options, part)) {
                    app.remove(part + "Info");
                }
            }
            items.add(app);
        }
        return page(items, found.size());
    }

    /** Whether the options (a query's options object, or null) turn the flag on. */
    static boolean flag(JsonObject options, String name) {
        return options != null && options.has(name) && options.get(name).getAsBoolean();
    }

    /** A page of a query: the items and the number of all matches. */
    static JsonObject page(JsonArray items, int total) {
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("total", total);
        return page;
    }

    /** downApp(Map<appId, count>): adds the counts to the apps' download statistics. */
    public Object downApp(Call call) throws StubException {
        for (java.util.Map.Entry<String, JsonElement> e : call.arg(0, JsonObject.class).entrySet()) {
            JsonObject stat = app(Long.parseLong(e.getKey())).getAsJsonObject("statInfo");
            stat.addProperty("downCount", stat.get("downCount").getAsLong() + e.getValue().getAsLong());
        }
        return null;
    }

    /** addUserApplications(Set<appId>): appends the apps to the signed-in user's apps (the home grid). */
    public Object addUserApplications(Call call) throws StubException {
        JsonArray mine = userApps(call, true);
        for (JsonElement id : call.arg(0, JsonArray.class)) {
            app(id.getAsLong());
            if (!mine.contains(id)) {
                mine.add(id);
            }
        }
        return null;
    }

    /** The signed-in user's apps, a copy of the default ones the first time; the default ones for a visitor. */
    private JsonArray userApps(Call call, boolean change) throws StubException {
        JsonObject user = change ? call.requireUser() : call.user();
        String key = user == null ? "default" : user.get("userId").getAsString();
        JsonObject userApps = data().getAsJsonObject("userApps");
        if (!userApps.has(key)) {
            userApps.add(key, userApps.getAsJsonArray("default").deepCopy());
        }
        return userApps.getAsJsonArray(key);
    }

    /**
     * queryUserApplications(): the user's home apps in order, each with its position, whether the
     * catalogue has a newer version than the user's, and the user's unread messages of its business.
     */
    public Object queryUserApplications(Call call) throws StubException {
        JsonObject user = call.user();
        String key = user == null ? "default" : user.get("userId").getAsString();
        JsonObject versions = data().getAsJsonObject("userVersions").getAsJsonObject(key);
        JsonArray items = new JsonArray();
        for (JsonElement id : userApps(call, false)) {
            JsonObject app = resolved(app(id.getAsLong()));
            int unread = 0;
            for (JsonElement m : server.data("messages").getAsJsonArray()) {
                JsonObject msg = m.getAsJsonObject();
                if (user != null && app.has("bizKey") && msg.get("userId").getAsString().equals(key)
                        && msg.get("bizKey").equals(app.get("bizKey")) && "UNREAD".equals(msg.get("status").getAsString())) {
                    unread++;
                }
            }
            JsonObject item = new JsonObject();
            item.add("id", app.get("id"));
            item.add("appId", app.get("id"));
            item.add("title", app.get("name"));
            item.add("openUrl", app.get("openUrl"));
            item.addProperty("iconUrl", server.baseUrl() + "files/" + app.get("icon").getAsString());
            item.addProperty("index", items.size());
            item.addProperty("newVersion", versions != null && versions.has(id.getAsString())
                    && !versions.get(id.getAsString()).equals(app.getAsJsonObject("detailInfo").get("version")) ? 1 : 0);
            item.addProperty("unReadNum", unread);
            items.add(item);
        }
        return items;
    }

    /** orderUserApplications({group: {appId: position}}): puts the user's apps in the given positions. */
    public Object orderUserApplications(Call call) throws StubException {
        JsonArray mine = userApps(call, true);
        Map<Long, Integer> positions = new HashMap<>();
        for (Map.Entry<String, JsonElement> group : call.arg(0, JsonObject.class).entrySet()) {
            for (Map.Entry<String, JsonElement> e : group.getValue().getAsJsonObject().entrySet()) {
                positions.put(Long.parseLong(e.getKey()), e.getValue().getAsInt());
            }
        }
        List<JsonElement> ids = new ArrayList<>(mine.asList());
        ids.sort(Comparator.comparingInt(id -> positions.getOrDefault(id.getAsLong(), Integer.MAX_VALUE)));
        mine.asList().clear();
        ids.forEach(mine::add);
        return null;
    }

    /** removeUserApplications(Set<appId>): takes the apps off the user's home. */
    public Object removeUserApplications(Call call) throws StubException {
        JsonArray mine = userApps(call, true);
        for (JsonElement id : call.arg(0, JsonArray.class)) {
            mine.remove(new JsonPrimitive(id.getAsLong()));
        }
        return null;
    }

    /** GET /apk/<id>: a native app's package file (a stand-in file naming its package and version). */
    @Override
    public Object handle(Call call) throws StubException {
        JsonObject app = app(Long.parseLong(call.path.substring("/apk/".length())));
        if (!"NATIVE".equals(app.get("runType").getAsString())) {
            throw new StubException(404, "not a native app");
        }
        call.contentType = "application/vnd.android.package-archive";
        return (app.get("openUrl").getAsString() + " " + app.getAsJsonObject("detailInfo").get("version").getAsString())
                .getBytes(StandardCharsets.UTF_8);
    }
}
