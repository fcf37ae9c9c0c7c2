/*
 * Turns a nested service interface into a working object through a dynamic proxy. create() works
 * out the server path from the interface's enclosing class, and every call then reaches invoke,
 * which sends the arguments as JSON and decodes the answer. Methods without a trailing Callback
 * block on the HTTP request. Those with one run the same request through AsyncExecutor and return
 * at once. Each request reads the base URL and the token afresh, so a change of server or sign-in
 * applies from the next call on.
 */
package com.belnevia.scc.android.sdk.client;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.AsyncCallable;
import unnamed.AsyncExecutor;
import unnamed.JsonMapper;

/**
 * The client of every service interface (O&lt;Name&gt;Service.Iface / AsyncIface): a call is a POST to
 * base + "o&lt;Name&gt;Service?_m=&lt;method&gt;" with the arguments as a JSON array; the JSON answer is decoded
 * to the declared result. A last parameter of type Callback makes the call asynchronous.
 */
public class ServiceClient implements InvocationHandler {
    /**
     * One mapper for every client; async calls use it from AsyncExecutor's threads too.
     */
    private static final JsonMapper MAPPER = new JsonMapper();
    private final Context context;
    /**
     * For example "oApplicationService"; the method name is added as the _m query parameter.
     */
    private final String path;

    private ServiceClient(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public static <T> T create(Context context, Class<T> iface) {
        // The interface must be nested: a top-level one has no enclosing class, and this line
        // throws NullPointerException. For OApplicationService.AsyncIface the name is
        // "OApplicationService", and dropping the first letter gives the path
        // "oApplicationService".
        String service = iface.getEnclosingClass().getSimpleName();
        Object proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface},
                new ServiceClient(context, "o" + service.substring(1)));
        return iface.cast(proxy);
    }

    @Override
    public Object invoke(Object proxy, final Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString are answered by this handler and never sent to the server.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        int n = args == null ? 0 : args.length;
        // With no arguments, or a last parameter that isn't a Callback, the call is synchronous
        // and decodes to the method's generic return type. For queryApplications that is AppPage.
        if (n == 0 || !Callback.class.isAssignableFrom(method.getParameterTypes()[n - 1])) {
            return call(method.getName(), args, method.getGenericReturnType());
        }
        @SuppressWarnings("unchecked")
        final Callback<Object> callback = (Callback<Object>) args[n - 1];
        // The result type comes from the callback's type argument, so Callback<ArrayList<AppItem>>
        // decodes to ArrayList<AppItem>. A raw Callback decodes against Object.
        Type type = method.getGenericParameterTypes()[n - 1];
        final Type result = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        // The callback itself is never sent; the JSON array holds only the first n-1 arguments.
        final Object[] callArgs = Arrays.copyOf(args, n - 1);
        // AsyncExecutor runs call() and passes its value to onComplete, or the exception it throws
        // to onError.
        AsyncExecutor.execute(new AsyncCallable<Object>() {
            @Override
            public Object call() throws Exception {
                return ServiceClient.this.call(method.getName(), callArgs, result);
            }

            @Override
            public void onComplete(Object data) {
                // A null callback still sends the request; only its answer is dropped.
                if (callback != null) {
                    callback.onComplete(data);
                }
            }

            @Override
            public void onError(Exception ex) {
                if (callback != null) {
                    callback.onError(ex);
                }
            }
        });
        // Async methods are declared void, so null is all the proxy returns for them.
        return null;
    }

    private Object call(String method, Object[] args, Type result) throws Exception {
        // Arguments always go as a JSON array, empty when there are none. A null token, when
        // signed out, leaves the token header off.
        String body = post(AppConfig.getBaseUrl(context) + path + "?_m=" + method, "application/json",
                MAPPER.toJson(args == null ? new Object[0] : args), AccountManager.getInstance(context).getToken());
        // void and Void results skip decoding, so an empty or non-JSON answer is fine for them.
        return result == void.class || result == Void.class ? null : MAPPER.fromJson(body, result);
    }

    /** POSTs the body with the "token" header (when signed in); the answer's text, or a ServiceException. */
    public static String post(String url, String contentType, String body, String token) throws IOException, ServiceException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // For example "application/json; charset=utf-8", which matches the UTF-8 encoding of the
        // body.
        conn.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
        if (token != null) {
            conn.setRequestProperty("token", token);
        }
        // try-with-resources closes the output stream before getResponseCode() reads the answer.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        // On a failure status the body comes from the error stream, which can be null; read turns
        // null into "".
        String text = read(status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
        conn.disconnect();
        // Any status other than 200 becomes a ServiceException with the status and the body,
        // including other 2xx codes.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new ServiceException(status, text);
        }
        return text;
    }

    /**
     * Collects all the bytes and decodes them as UTF-8 once at the end, so a character split
     * across two 8192-byte reads still decodes whole. The stream is closed afterwards.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
