/*
 * Stand-in for the SDK's backend (/api/event and /api/appinit), which cannot be had here: a small
 * HTTP server on 127.0.0.1 and a free port. Point the SDK at it with the system property
 * rallavik.server set to url(). It keeps every request it receives, in order.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackendStub {

    /** One received request: its path and its JSON body. */
    public static final class Request {
        public final String path;
        public final JSONObject body;

        Request(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String reply;

        if (!path.equals("/api/event") && !path.equals("/api/appinit")) {
            code = 404;
            reply = "no such path";
        } else try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.add(new Request(path, body));

            if (body.optString("app_key").isEmpty()) {
                code = 400;
                reply = "missing app_key";
            } else {
                reply = path.equals("/api/event") ? "{}" : appInit(body).toString();
            }
        } catch (JSONException e) {
            code = 400;
            reply = "body is not JSON";
        }

        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);

        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** uid names the install by app key, device and screen; data is what the link attributed. */
    private static JSONObject appInit(JSONObject body) throws JSONException {
        JSONObject info = body.has("info") ? body.getJSONObject("info") : new JSONObject();
        String install = body.getString("app_key") + "|" + canonical(info.optJSONObject("dev"))
                + "|" + canonical(info.optJSONObject("scr"));

        JSONObject data = new JSONObject();

        if (!body.isNull("rallavikId")) {
            data.put("rallavikId", body.getString("rallavikId"));
        }

        return new JSONObject()
                .put("uid", UUID.nameUUIDFromBytes(install.getBytes(StandardCharsets.UTF_8)).toString())
                .put("data", data);
    }

    private static String canonical(JSONObject object) {
        if (object == null) {
            return "";
        }

        TreeMap<String, Object> sorted = new TreeMap<>();

        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, object.opt(key));
        }

        return sorted.toString();
    }
}
