/*
 * Part of the campus server's stand-in (see StubServer): the users' messages (data/messages.json: id, userId,
 * bizKey, catalog, subject, body, createAt, status) and a push queue per user, which the app's XMPP connection
 * stand-in polls.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageService implements StubServer.Route {
    private final StubServer server;
    /** userId -> the pushes its connection has not fetched yet. */
    private final Map<String, JsonArray> queues = new HashMap<>();

    public MessageService(StubServer server) {
        this.server = server;
    }

    private List<JsonObject> messagesOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.data("messages").getAsJsonArray()) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /**
     * query([page {cursor, direction, size}, condition {excludeStatus}]): the user's messages newer than the
     * cursor (direction 0; cursor 0 = from the newest) or older than it (direction -1), the newest `size` of
     * them, newest first; cursor = the newest id answered (else the given one).
     */
    public Object query(Call call) throws StubException {
        String userId = call.requireUser().get("userId").getAsString();
        JsonObject page = call.arg(0, JsonObject.class);
        JsonObject condition = call.arg(1, JsonObject.class);
        long cursor = page.get("cursor").getAsLong();
        boolean older = page.get("direction").getAsInt() < 0;
        String excluded = condition != null && condition.has("excludeStatus")
                ? condition.get("excludeStatus").getAsString() : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : messagesOf(userId)) {
            long id = m.get("id").getAsLong();
            if (!m.get("status").getAsString().equals(excluded) && (older ? id < cursor : id > cursor)) {
                found.add(m);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject m) -> m.get("id").getAsLong()).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject m : found.subList(0, Math.min(page.get("size").getAsInt(), found.size()))) {
            JsonObject message = m.deepCopy();
            message.remove("id");
            message.remove("userId");
            message.remove("status");
            JsonObject item = new JsonObject();
            item.add("id", m.get("id"));
            item.add("message", message);
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        result.addProperty("cursor", items.size() > 0 ? items.get(0).getAsJsonObject().get("id").getAsLong() : cursor);
        return result;
    }

    /** updateStatus([ids or null for all, status]): sets the status of those of the user's messages. */
    public Object updateStatus(Call call) throws StubException {
        String userId = call.requireUser().get("userId").getAsString();
        JsonArray ids = call.arg(0, JsonArray.class);
        String status = call.arg(1, String.class);
        if (status == null) {
            throw new StubException(400, "no status");
        }
        int changed = 0;
        for (JsonObject m : messagesOf(userId)) {
            if (ids == null || ids.contains(m.get("id"))) {
                m.addProperty("status", status);
                changed++;
            }
        }
        if (ids != null && changed < ids.size()) {
            throw new StubException(404, "no such message");
        }
        return null;
    }

    /**
     * GET /push/poll?token=...: the signed-in user's queued pushes (XMPP message fields), emptying the queue.
     * POST /push/send with userName, subject, body [, catalog, bizKey]: a new message for that user, queued as
     * a push too; answers its id.
     */
    @Override
    public Object handle(Call call) throws Exception {
        if (call.path.equals("/push/poll")) {
            JsonArray queue = queues.remove(call.requireUser().get("userId").getAsString());
            return queue == null ? new JsonArray() : queue;
        }
        if (!call.path.equals("/push/send")) {
            throw new StubException(404, "no such path: " + call.path);
        }
        JsonObject user = IdentityService.userByName(server, call.param("userName"));
        if (user == null || call.param("subject") == null) {
            throw new StubException(400, "userName and subject wanted");
        }
        String userId = user.get("userId").getAsString();
        JsonArray all = server.data("messages").getAsJsonArray();
        long id = 1;
        for (JsonElement e : all) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("userId", userId);
        m.addProperty("bizKey", call.param("bizKey") != null ? call.param("bizKey") : "oa");
        m.addProperty("catalog", call.param("catalog") != null ? call.param("catalog") : "通知");
        m.addProperty("subject", call.param("subject"));
        m.addProperty("body", call.param("body") != null ? call.param("body") : "");
        m.addProperty("createAt", System.currentTimeMillis());
        m.addProperty("status", "UNREAD");
        all.add(m);
        JsonObject push = new JsonObject();
        push.addProperty("title", call.param("subject"));
        push.addProperty("content", m.get("body").getAsString());
        push.addProperty("from", "system");
        push.addProperty("type", 1);
        push.addProperty("data", String.valueOf(id));
        queues.computeIfAbsent(userId, k -> new JsonArray()).add(push);
        return id;
    }
}
