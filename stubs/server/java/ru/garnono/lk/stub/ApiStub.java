/*
 * Stand-in for the provider's API (the lkapi, pay, reg and reversecall hosts of ApiUrls): a billing
 * and sign-in service that can't be reached from here. A small HTTP server on 127.0.0.1 holding the
 * one account of stubs/server/account.json. It checks the phone, the password and the token it issued,
 * answers each path and mode the app sends from that account, and applies writes to it. The start
 * and the tests run it in-process; start() points ApiUrls at it.
 */
package ru.garnono.lk.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.garnono.lk.model.ApiUrls;

public class ApiStub {

    /** Answers one request; q holds the query and form fields. Returns the JSON reply. */
    public interface Handler {
        JsonElement handle(ApiStub stub, Map<String, String> q);
    }

    /** Replies by mode (all.pl, reg.pl, open.pl) or, for the other hosts, by the last path segment. */
    public final Map<String, Handler> handlers = new HashMap<>();
    /** Every request received, as "path?query" or "path body", for the tests to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public JsonObject account;
    public String token;
    private HttpServer server;

    public static ApiStub start() {
        try {
            ApiStub stub = new ApiStub();
            stub.account = JsonParser.parseString(new String(Files.readAllBytes(
                    new File("stubs/server/account.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            stub.server.createContext("/", stub::serve);
            stub.server.start();
            String base = "http://127.0.0.1:" + stub.server.getAddress().getPort() + "/";
            ApiUrls.apiBaseUrl = base;
            ApiUrls.payUrl = base + "pay/";
            ApiUrls.regUrl = base + "reg.pl/";
            ApiUrls.reverseCallUrl = base + "reversecall/";
            CoreModes.register(stub);
            MoneyModes.register(stub);
            DeviceModes.register(stub);
            ServiceModes.register(stub);
            SupportModes.register(stub);
            ProfileModes.register(stub);
            return stub;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The last request whose text contains the given part, or null. */
    public String lastRequest(String part) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).contains(part)) return requests.get(i);
            }
        }
        return null;
    }

    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) o.add((String) keyValues[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) keyValues[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) keyValues[i], (Boolean) v);
            else o.addProperty((String) keyValues[i], v == null ? null : v.toString());
        }
        return o;
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            Map<String, String> q = new LinkedHashMap<>();
            parse(query, q);
            parse(body, q);
            requests.add(path + (query != null ? "?" + URLDecoder.decode(query, "UTF-8") : "")
                    + (body.isEmpty() ? "" : " " + URLDecoder.decode(body, "UTF-8")));
            String name = path.substring(path.lastIndexOf('/') + 1);
            String key = name.endsWith(".pl") ? q.get("mode") : name;
            if (key == null && "login".equals(q.get("auth_token"))) key = "login";
            JsonElement reply;
            Handler h = key == null ? null : handlers.get(key);
            if (h == null) {
                reply = null;
            } else if (name.equals("all.pl") && !key.equals("login")
                    && (token == null || !token.equals(q.get("auth_token")))) {
                reply = obj("auth", 0, "result", "error", "error", "auth");
            } else {
                reply = h.handle(this, q);
            }
            byte[] out = (reply == null ? "{\"error\":\"unknown request\"}" : reply.toString())
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private static void parse(String s, Map<String, String> q) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            q.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** A fresh token for a correct phone and password. */
    public String issueToken() {
        token = UUID.randomUUID().toString();
        return token;
    }
}
