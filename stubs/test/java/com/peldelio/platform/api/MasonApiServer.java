/*
 * Each exchange is handled under the server's lock, one at a time: the signature header is checked
 * first, then the JSON content type of any non-empty body, then the second path segment routes to
 * tracker or vault. A null answer becomes 404, JSON null becomes 204, and anything else becomes
 * 200 with a JSON body. State lives in the instance's maps, so stop does not clear it. A vault
 * POST without an id names the object object-N from one counter shared by all customers and
 * collections, so the first such POST gives object-1.
 */
package com.peldelio.platform.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Mason API server (tracker and vault), on loopback at a free port. It keeps in
 * memory, per customer, the devices' metadata (POST {customer}/devices, GET
 * {customer}/devices/{id}) and the vault's collections and objects (GET {customer}/collections,
 * GET {customer}/collections/{collection}, POST {customer}/collections/{collection}[/{id}], GET,
 * PUT and DELETE {customer}/collections/{collection}/{id}). It answers 404 for what it doesn't
 * hold, 401 for a request without an X-Mason-Signature header, and 415 for a body that isn't sent
 * as JSON. A metadata entry without an id updates no device.
 */
public class MasonApiServer {
    private final Map<String, Map<String, JsonObject>> mDevices = new HashMap<>();
    private final Map<String, Map<String, Map<String, JsonElement>>> mVaults = new HashMap<>();
    private HttpServer mServer;
    private int mNextId;

    /** Starts the server and returns its base URL. */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestHeaders().getFirst("X-Mason-Signature") == null) {
            exchange.sendResponseHeaders(401, -1);
        } else if (!body.isEmpty() && !String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"))
                .startsWith("application/json")) {
            exchange.sendResponseHeaders(415, -1);
        } else {
            JsonElement answer = null;
            if (path.length >= 2 && path[1].equals("devices")) {
                answer = tracker(method, path, body);
            } else if (path.length >= 2 && path[1].equals("collections")) {
                answer = vault(method, path, body);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (answer.isJsonNull()) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
        exchange.close();
    }

    /** POST {customer}/devices with metadata entries; GET {customer}/devices/{id}. */
    private JsonElement tracker(String method, String[] path, String body) {
        Map<String, JsonObject> devices = mDevices.computeIfAbsent(path[0], c -> new HashMap<>());
        if (method.equals("POST") && path.length == 2) {
            JsonArray updated = new JsonArray();
            for (JsonElement entry : JsonParser.parseString(body).getAsJsonArray()) {
                JsonObject device = entry.getAsJsonObject();
                if (device.has("id")) {
                    devices.put(device.get("id").getAsString(), device);
                    updated.add(device);
                }
            }
            return updated;
        }
        if (method.equals("GET") && path.length == 3) {
            return devices.get(path[2]);
        }
        return null;
    }

    private JsonElement vault(String method, String[] path, String body) {
        if (path.length > 4) {
            return null;
        }
        Map<String, Map<String, JsonElement>> vault = mVaults.computeIfAbsent(path[0], c -> new LinkedHashMap<>());
        if (path.length == 2) {
            if (!method.equals("GET")) {
                return null;
            }
            JsonArray collections = new JsonArray();
            for (String name : vault.keySet()) {
                collections.add(collection(name, vault.get(name)));
            }
            JsonObject answer = new JsonObject();
            answer.add("collections", collections);
            return answer;
        }
        String name = path[2];
        if (method.equals("POST")) {
            String id = path.length == 4 ? path[3] : "object-" + ++mNextId;
            JsonElement data = JsonParser.parseString(body);
            vault.computeIfAbsent(name, n -> new LinkedHashMap<>()).put(id, data);
            return object(id, data);
        }
        Map<String, JsonElement> objects = vault.get(name);
        if (objects == null) {
            return null;
        }
        if (path.length == 3) {
            return method.equals("GET") ? collection(name, objects) : null;
        }
        String id = path[3];
        if (!objects.containsKey(id)) {
            return null;
        }
        switch (method) {
            case "GET":
                return object(id, objects.get(id));
            case "PUT":
                objects.put(id, JsonParser.parseString(body));
                return object(id, objects.get(id));
            case "DELETE":
                objects.remove(id);
                return JsonNull.INSTANCE;
            default:
                return null;
        }
    }

    private static JsonObject collection(String name, Map<String, JsonElement> objects) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : objects.entrySet()) {
            list.add(object(entry.getKey(), entry.getValue()));
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("name", name);
        collection.add("objects", list);
        return collection;
    }

    private static JsonObject object(String id, JsonElement data) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.add("data", data);
        return object;
    }
}
