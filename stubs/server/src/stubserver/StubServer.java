/*
 * Stand-in for the campus server (not the real one, which can't be had here): a small HTTP server on
 * 127.0.0.1 that keeps its state in memory, loaded from the JSON files of its data folder, and answers
 * each request from that data.
 *
 * Routes:
 *   POST /o<Name>Service?_m=<method>  -> stubserver.<Name>Service#<method>(Call) by reflection; the SDK
 *                                        client sends the arguments as a JSON array, ApiClient as form fields.
 *   any other path                   -> the handler registered in ROUTES (e.g. /book.aspx).
 * A handler returns a String (written as it is), byte[] (a file) or any other object (written as JSON);
 * a StubException becomes its HTTP status with the message as body.
 *
 * Run alone: java stubserver.StubServer [port] [data folder]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** A handler of one path that is not a service call. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** Non-service paths: path -> handler class name in this package (made with this server, a Route). */
    static final String[][] ROUTES = {
        {"/login", "IdentityService"},
        {"/upload", "FileService"},
        {"/files/", "FileService"},
        {"/packages/", "VersionService"},
        {"/book.aspx", "UappTables"},
        {"/payment.aspx", "UappTables"},
        {"/timetable.aspx", "UappTables"},
        {"/push/", "MessageService"},
        {"/apk/", "ApplicationService"},
        {"/pages/", "WebPages"},
    };

    public static final Gson GSON = new GsonBuilder().create();

    private final HttpServer http;
    /** The in-memory state: one element per data file, keyed by its name without ".json". */
    private final Map<String, JsonElement> data = new LinkedHashMap<>();
    private final Map<String, Object> handlers = new LinkedHashMap<>();

    private StubServer(int port, File dataDir) throws IOException {
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            throw new IOException("no data folder " + dataDir);
        }
        for (File f : files) {
            String name = f.getName().substring(0, f.getName().length() - 5);
            data.put(name, JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a server on the port (0: a free one) with the data of the folder. */
    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    /** The data folder beside this source: stubs/server/data under the project's root. */
    public static File defaultDataDir() {
        return new File(System.getProperty("stub.data", "stubs/server/data"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's server setting takes, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The state kept under a data file's name; handlers read and change it under this server's lock. */
    public synchronized JsonElement data(String name) {
        return data.get(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Call call = new Call(this, exchange);
            Object result;
            synchronized (this) {
                result = dispatch(call);
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = call.contentType != null ? call.contentType : "application/octet-stream";
            } else if (result instanceof String) {
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
                type = call.contentType != null ? call.contentType : "text/plain; charset=utf-8";
            } else {
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (StubException e) {
            status = e.status;
            out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object dispatch(Call call) throws Exception {
        String path = call.path;
        String handlerName = null;
        String methodName = null;
        if (path.startsWith("/o") && path.endsWith("Service") && call.param("_m") != null) {
            handlerName = path.substring(2);
            methodName = call.param("_m");
        } else {
            for (String[] route : ROUTES) {
                if (path.equals(route[0]) || (route[0].endsWith("/") && path.startsWith(route[0]))) {
                    handlerName = route[1];
                }
            }
        }
        if (handlerName == null) {
            throw new StubException(404, "no such path: " + path);
        }
        Object handler = handler(handlerName);
        if (methodName == null) {
            return ((Route) handler).handle(call);
        }
        Method method;
        try {
            method = handler.getClass().getMethod(methodName, Call.class);
        } catch (NoSuchMethodException e) {
            throw new StubException(404, "no such method: " + handlerName + "." + methodName);
        }
        try {
            return method.invoke(handler, call);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private Object handler(String name) throws Exception {
        Object handler = handlers.get(name);
        if (handler == null) {
            Class<?> cls;
            try {
                cls = Class.forName(StubServer.class.getPackage().getName() + "." + name);
            } catch (ClassNotFoundException e) {
                throw new StubException(404, "no such service: " + name);
            }
            handler = cls.getConstructor(StubServer.class).newInstance(this);
            handlers.put(name, handler);
        }
        return handler;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        StubServer server = start(port, dir);
        System.out.println("stub server at " + server.baseUrl() + " with data from " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
