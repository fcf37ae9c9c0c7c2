/*
 * Part of the campus server's stand-in (see StubServer): the salary of the signed-in user (the
 * "token" header that ApiClient sends), per month with its items, from data/salary.json keyed by
 * userName. Not signed in: 401.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SalaryService {
    private final StubServer server;

    public SalaryService(StubServer server) {
        this.server = server;
    }

    /** The user's salary record, or null. */
    private JsonObject person(Call call) throws StubException {
        return server.data("salary").getAsJsonObject().getAsJsonObject(call.requireUser().get("userName").getAsString());
    }

    /** The person's months, newest first, each a copy with its amount: the sum of its items. */
    private static List<JsonObject> months(JsonObject person) {
        List<JsonObject> months = new ArrayList<>();
        for (JsonElement e : person == null ? new JsonArray() : person.getAsJsonArray("months")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonElement item : m.getAsJsonArray("items")) {
                sum = sum.add(new BigDecimal(item.getAsJsonObject().get("amount").getAsString()));
            }
            m.addProperty("amount", sum.setScale(2).toPlainString());
            months.add(m);
        }
        months.sort((a, b) -> key(b) - key(a));
        return months;
    }

    private static int key(JsonObject month) {
        return month.get("year").getAsInt() * 12 + month.get("month").getAsInt();
    }

    /** size (0: 3) recent months without items, the latest month's amount as the salary, the pay card and IdsNo. */
    public Object getHomePage(Call call) throws StubException {
        JsonObject person = person(call);
        if (person == null) {
            return null;
        }
        List<JsonObject> months = months(person);
        int size = call.intParam("size", 0) > 0 ? call.intParam("size", 0) : 3;
        JsonArray recent = new JsonArray();
        for (JsonObject m : months.subList(0, Math.min(size, months.size()))) {
            m.remove("items");
            recent.add(m);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("salary", months.isEmpty() ? "0.00" : months.get(0).get("amount").getAsString());
        answer.add("payCard", person.get("payCard"));
        answer.add("idsNo", person.get("idsNo"));
        answer.add("salaryMonths", recent);
        return answer;
    }

    /** The asked year and month with its items and amount; nothing (null) for a month with no data. */
    public Object getSalaryMonth(Call call) throws StubException {
        int year = call.intParam("year", 0);
        int month = call.intParam("month", 0);
        for (JsonObject m : months(person(call))) {
            if (m.get("year").getAsInt() == year && m.get("month").getAsInt() == month) {
                return m;
            }
        }
        return null;
    }
}
