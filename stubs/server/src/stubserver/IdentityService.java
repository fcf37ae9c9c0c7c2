/* Part of the campus server's stand-in (see StubServer): sign-in and the users of data/users.json. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

public class IdentityService implements StubServer.Route {
    private final StubServer server;

    public IdentityService(StubServer server) {
        this.server = server;
    }

    /** The user whose userName is given, or null. */
    public static JsonObject userByName(StubServer server, String userName) {
        for (JsonElement e : server.data("users").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("userName").getAsString().equals(userName)) {
                return u;
            }
        }
        return null;
    }

    static JsonObject userOfToken(StubServer server, String token) {
        for (JsonElement e : server.data("users").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("token") && u.get("token").getAsString().equals(token)) {
                return u;
            }
        }
        return null;
    }

    /** POST /login with userName and password fields: checks them against the users, answers {userId, token, avatar}. */
    @Override
    public Object handle(Call call) throws Exception {
        String name = call.param("userName");
        String password = call.param("password");
        JsonObject user = name == null ? null : userByName(server, name);
        if (user == null || !user.get("password").getAsString().equals(password)) {
            throw new StubException(401, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        user.addProperty("token", token);
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", user.get("userId").getAsString());
        answer.addProperty("token", token);
        answer.add("avatar", user.get("avatar"));
        return answer;
    }

    /** getUser(): the signed-in user's profile, without password and token. */
    public Object getUser(Call call) throws Exception {
        JsonObject user = call.requireUser().deepCopy();
        user.remove("password");
        user.remove("token");
        user.addProperty("id", user.get("userId").getAsLong());
        return user;
    }

    /** updateSimpleUser(user): saves the editable fields of the signed-in user's profile. */
    public Object updateSimpleUser(Call call) throws Exception {
        JsonObject user = call.requireUser();
        JsonObject edit = call.arg(0, JsonObject.class);
        for (String key : new String[] {"nickname", "departmentName", "specialtyName", "birthRegion", "birthday", "gender", "qq", "email", "avatar"}) {
            if (edit.has(key)) {
                user.add(key, edit.get(key));
            }
        }
        return null;
    }
}
