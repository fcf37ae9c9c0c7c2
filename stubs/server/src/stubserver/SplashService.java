/* Part of the campus server's stand-in (see StubServer): the splash images of data/splash.json. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

public class SplashService {
    private final StubServer server;

    public SplashService(StubServer server) {
        this.server = server;
    }

    /** querySplashImageItem(): of the images whose period (from, to) holds today, the one that starts last; else null. */
    public Object querySplashImageItem(Call call) {
        String today = LocalDate.now().toString();
        JsonObject best = null;
        for (JsonElement e : server.data("splash").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            String from = item.get("from").getAsString();
            if (from.compareTo(today) <= 0 && item.get("to").getAsString().compareTo(today) >= 0
                    && (best == null || from.compareTo(best.get("from").getAsString()) > 0)) {
                best = item;
            }
        }
        return best;
    }
}
