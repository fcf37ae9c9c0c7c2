/*
 * Part of the campus server's stand-in (see StubServer): file storage. POST /upload takes a multipart
 * form (file, bizKey, owner), keeps the file in memory and answers {"id": n}; GET /files/<id> serves it,
 * or data/files/<id>.png (the images the data files name, e.g. splash.json).
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileService implements StubServer.Route {
    private final Map<Long, Map<String, Object>> files = new LinkedHashMap<>();

    public FileService(StubServer server) {
    }

    @Override
    public Object handle(Call call) throws Exception {
        if (call.path.startsWith("/files/")) {
            Map<String, Object> f = files.get(Long.parseLong(call.path.substring("/files/".length())));
            File stored = new File(StubServer.defaultDataDir(), call.path.substring(1) + ".png");
            if (f == null && stored.exists()) {
                call.contentType = "image/png";
                return Files.readAllBytes(stored.toPath());
            }
            if (f == null) {
                throw new StubException(404, "no such file");
            }
            call.contentType = (String) f.get("type");
            return f.get("file");
        }
        Map<String, Object> form = parse(call);
        if (!(form.get("file") instanceof byte[])) {
            throw new StubException(400, "no file");
        }
        long id = files.size() + 1;
        files.put(id, form);
        return Map.of("id", id);
    }

    /** The fields of a multipart body: text as String, a file part as byte[] with its type under "type". */
    private static Map<String, Object> parse(Call call) throws StubException {
        int at = call.requestType.indexOf("boundary=");
        if (at < 0) {
            throw new StubException(400, "not multipart");
        }
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        Map<String, Object> form = new HashMap<>();
        for (String part : body.split("--" + call.requestType.substring(at + 9).replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String head = part.substring(0, end);
            byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String key = head.substring(name + 6, head.indexOf('"', name + 6));
            if (head.contains("filename=")) {
                int type = head.indexOf("Content-Type: ");
                form.put("type", type < 0 ? "application/octet-stream" : head.substring(type + 14).split("\r\n")[0]);
                form.put(key, value);
            } else {
                form.put(key, new String(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
