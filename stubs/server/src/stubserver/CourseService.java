/*
 * Part of the campus server's stand-in (see StubServer): the course timetable's service, the signed-in
 * user's courses per school year and term with their update stamps (data/course.json).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CourseService {
    private final StubServer server;

    public CourseService(StubServer server) {
        this.server = server;
    }

    /** The user's courses of the year and term (any when null) updated after maxUpdateAt (any when null). */
    private JsonArray courses(Call call, String year, String term, String maxUpdateAt) throws StubException {
        String user = call.requireUser().get("userName").getAsString();
        JsonArray out = new JsonArray();
        for (JsonElement e : server.data("course").getAsJsonObject().getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("userName").getAsString().equals(user)
                    && (year == null || c.get("year").getAsString().equals(year))
                    && (term == null || c.get("term").getAsString().equals(term))
                    && (maxUpdateAt == null || c.get("updateAt").getAsString().compareTo(maxUpdateAt) > 0)) {
                out.add(c);
            }
        }
        return out;
    }

    private static String required(Call call, String name) throws StubException {
        String value = call.param(name);
        if (value == null || value.isEmpty()) {
            throw new StubException(400, "no " + name);
        }
        return value;
    }

    /** year, term: all courses of the term. */
    public Object queryTermCourses(Call call) throws StubException {
        return courses(call, required(call, "year"), required(call, "term"), null);
    }

    /** year, term, maxUpdateAt: the term's courses to replace the stored ones with. */
    public Object syncCourses(Call call) throws StubException {
        return courses(call, required(call, "year"), required(call, "term"), null);
    }

    /** maxUpdateAt: "true" when any of the user's courses changed after it, else "false". */
    public Object hasNewUpdate(Call call) throws StubException {
        return String.valueOf(courses(call, null, null, String.valueOf(call.param("maxUpdateAt"))).size() > 0);
    }

    /** maxUpdateAt: the user's courses changed after it. */
    public Object queryUpdateUserCourses(Call call) throws StubException {
        return courses(call, null, null, String.valueOf(call.param("maxUpdateAt")));
    }

    /** year, term, date: keeps them as the user's term; answers it with the count of its courses. */
    public Object setUserTerm(Call call) throws StubException {
        JsonObject term = new JsonObject();
        term.addProperty("year", required(call, "year"));
        term.addProperty("term", required(call, "term"));
        term.addProperty("date", required(call, "date"));
        server.data("course").getAsJsonObject().getAsJsonObject("userTerms")
                .add(call.requireUser().get("userName").getAsString(), term);
        term.addProperty("courses", courses(call, call.param("year"), call.param("term"), null).size());
        return term;
    }
}
