/*
 * Part of the campus server's stand-in (see StubServer): the version service. data/versions.json holds
 * the latest version per client type; its package files lie in data/packages.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

public class VersionService implements StubServer.Route {
    private final StubServer server;

    public VersionService(StubServer server) {
        this.server = server;
    }

    /** getUpgradeInfo(version, clientType): the latest version when it is newer, FORCE below its minVersion. */
    public Object getUpgradeInfo(Call call) throws Exception {
        String version = call.arg(0, String.class);
        String type = call.arg(1, String.class);
        JsonObject answer = new JsonObject();
        answer.addProperty("newVersionFlag", "NONE");
        for (JsonElement e : server.data("versions").getAsJsonArray()) {
            JsonObject latest = e.getAsJsonObject();
            if (latest.get("clientType").getAsString().equals(type) && compare(version, latest.get("number").getAsString()) < 0) {
                long size = file(latest.get("file").getAsString()).length();
                JsonObject v = new JsonObject();
                v.addProperty("number", latest.get("number").getAsString());
                v.addProperty("fileSize", size < 1048576 ? String.format(Locale.ENGLISH, "%.1fK", size / 1024.0)
                        : String.format(Locale.ENGLISH, "%.1fM", size / 1048576.0));
                v.addProperty("description", latest.get("description").getAsString());
                v.addProperty("upgradeType", compare(version, latest.get("minVersion").getAsString()) < 0 ? "FORCE" : "OPTIONAL");
                v.addProperty("url", "packages/" + latest.get("file").getAsString());
                answer.add("clientVersion", v);
                answer.addProperty("newVersionFlag", "NEW");
            }
        }
        return answer;
    }

    /** GET /packages/<file>: a package file. */
    @Override
    public Object handle(Call call) throws Exception {
        File f = file(call.path.substring("/packages/".length()));
        if (!f.isFile()) {
            throw new StubException(404, "no such package");
        }
        call.contentType = "application/vnd.android.package-archive";
        return Files.readAllBytes(f.toPath());
    }

    private static File file(String name) {
        return new File(new File(StubServer.defaultDataDir(), "packages"), new File(name).getName());
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
