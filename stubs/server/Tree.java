// Stand-in for the Firebase realtime database's server side: one JSON tree in memory, read and
// written at any path under /tree/ (GET, PUT, PATCH, DELETE; a ".json" suffix is optional). PUT of
// null or DELETE removes a node, and nodes left empty go too. ".info/connected" answers true.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Tree implements HttpHandler {

    private final Map<String, Object> root = new LinkedHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/tree".length());
        if (path.endsWith(".json")) {
            path = path.substring(0, path.length() - ".json".length());
        }
        String method = exchange.getRequestMethod();
        try {
            if (method.equals("GET")) {
                StandInServer.send(exchange, 200, path.equals("/.info/connected") ? Boolean.TRUE : get(path));
            } else if (method.equals("PUT") || method.equals("DELETE")) {
                Object value = method.equals("PUT") ? StandInServer.JSON.readValue(StandInServer.body(exchange), Object.class) : null;
                put(path, value);
                StandInServer.send(exchange, 200, value);
            } else if (method.equals("PATCH")) {
                Map<?, ?> values = StandInServer.JSON.readValue(StandInServer.body(exchange), Map.class);
                for (Map.Entry<?, ?> entry : values.entrySet()) {
                    put(path + "/" + entry.getKey(), entry.getValue());
                }
                StandInServer.send(exchange, 200, values);
            } else {
                StandInServer.send(exchange, 405, null);
            }
        } catch (IOException e) {
            StandInServer.send(exchange, 400, null);
        }
    }

    /** The value at the path, a copy made of maps, lists and plain values; null when absent. */
    synchronized Object get(String path) throws IOException {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return StandInServer.JSON.readValue(StandInServer.JSON.writeValueAsBytes(node), Object.class);
    }

    @SuppressWarnings("unchecked")
    synchronized void put(String path, Object value) {
        List<String> keys = keys(path);
        if (keys.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            parents.add(node);
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = keys.get(keys.size() - 1);
        if (value != null) {
            node.put(last, value);
            return;
        }
        node.remove(last);
        // Firebase keeps no empty nodes: drop the parents left empty.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(keys.get(i));
            node = parents.get(i);
        }
    }

    private static List<String> keys(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeIf(String::isEmpty);
        return keys;
    }
}
