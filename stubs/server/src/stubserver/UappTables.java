/*
 * Part of the campus server's stand-in (see StubServer): the uapp pages /book.aspx, /payment.aspx and
 * /timetable.aspx, answered per Account (the login name) from data/uapp.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public class UappTables implements StubServer.Route {
    /** The Week values as the app spells them. */
    static final List<String> WEEKDAYS = Arrays.asList("SUNDAY", "MONDAY", "TUSEDAY", "WEDNESDAY", "THURSDAY", "FIRDAY", "SATURDAY");

    private final StubServer server;

    public UappTables(StubServer server) {
        this.server = server;
    }

    /** Books and payments: the account's list ([] for none); timetable: slot1..slot16 of the Week's periods. */
    @Override
    public Object handle(Call call) throws Exception {
        String account = call.param("Account");
        if (account == null || account.isEmpty()) {
            throw new StubException(400, "no Account");
        }
        String table = call.path.substring(1, call.path.indexOf('.'));
        JsonElement rows = server.data("uapp").getAsJsonObject().getAsJsonObject(table).get(account);
        if (!table.equals("timetable")) {
            return rows == null ? new JsonArray() : rows;
        }
        String week = call.param("Week");
        if (!WEEKDAYS.contains(week)) {
            throw new StubException(400, "bad Week: " + week);
        }
        JsonElement periods = rows == null ? null : rows.getAsJsonObject().get(week);
        JsonObject day = new JsonObject();
        for (int i = 0; i < 16; i++) {
            day.addProperty("slot" + (i + 1), periods != null && i < periods.getAsJsonArray().size()
                    ? periods.getAsJsonArray().get(i).getAsString() : "");
        }
        return day;
    }
}
