// Stand-in for RapidPro's API, which can't be had here: the part of its v1 API the app's
// RapidProService calls, mounted by StandInServer at /rapidpro/. Every request needs
// "Authorization: Token <rapidpro_token of src/main/res/values/server.xml>".
// GET contacts.json?urns=  POST contacts.json (create, or update the contact with the uuid or a URN)
// GET runs.json?contact=&after=  GET flow_definition.json?uuid=  POST steps.json (kept on the run)
// A new contact is started on the flow of stubs/server/sample_flow.json, as a RapidPro trigger would.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RapidPro implements HttpHandler {

    private final String token;
    private final Map<String, Object> flow;
    private final List<Map<String, Object>> contacts = new ArrayList<>();
    private final List<Map<String, Object>> runs = new ArrayList<>();

    @SuppressWarnings("unchecked")
    RapidPro() {
        try {
            token = StandInServer.setting("rapidpro_token");
            flow = StandInServer.JSON.readValue(new File("stubs/server/sample_flow.json"), Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (token == null || !("Token " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            StandInServer.send(exchange, 403, Collections.singletonMap("detail", "Invalid token"));
            return;
        }
        String path = exchange.getRequestURI().getPath().replaceFirst("^/rapidpro/", "");
        Map<String, String> query = StandInServer.fields(exchange.getRequestURI().getRawQuery());
        String request = exchange.getRequestMethod() + " " + path;
        try {
            if (request.equals("GET contacts.json")) {
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> contact : contacts) {
                    if (!query.containsKey("urns") || ((List<?>) contact.get("urns")).contains(query.get("urns"))) {
                        found.add(contact);
                    }
                }
                // Every match comes back in one page with next and previous always null, whereas
                // RapidPro's API splits long result lists over several pages linked by next.
                StandInServer.send(exchange, 200, page(found));
            } else if (request.equals("POST contacts.json")) {
                StandInServer.send(exchange, 201, saveContact(StandInServer.JSON.readValue(exchange.getRequestBody(), Map.class)));
            } else if (request.equals("GET runs.json")) {
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> run : runs) {
                    // Without a contact parameter nothing matches here, because no run has a null
                    // contact, whereas RapidPro treats contact as an optional filter and then
                    // lists the runs of every contact.
                    if (run.get("contact").equals(query.get("contact")) && (!query.containsKey("after")
                            || Instant.parse((String) run.get("modified_on")).isAfter(Instant.parse(query.get("after"))))) {
                        found.add(0, run);
                    }
                }
                StandInServer.send(exchange, 200, page(found));
            } else if (request.equals("GET flow_definition.json")
                    && ((Map<?, ?>) flow.get("metadata")).get("uuid").equals(query.get("uuid"))) {
                StandInServer.send(exchange, 200, flow);
            } else if (request.equals("POST steps.json")) {
                Map<String, Object> steps = StandInServer.JSON.readValue(exchange.getRequestBody(), Map.class);
                Map<String, Object> run = null;
                for (Map<String, Object> each : runs) {
                    if (each.get("contact").equals(steps.get("contact")) && each.get("flow_uuid").equals(steps.get("flow"))) {
                        run = each;
                    }
                }
                if (run == null) {
                    StandInServer.send(exchange, 400, Collections.singletonMap("detail", "No run of this flow for this contact"));
                    return;
                }
                ((List<Object>) run.get("steps")).addAll((List<?>) steps.get("steps"));
                if (Boolean.TRUE.equals(steps.get("completed"))) {
                    run.put("completed", true);
                }
                run.put("modified_on", now());
                StandInServer.send(exchange, 201, steps);
            } else {
                StandInServer.send(exchange, 404, Collections.singletonMap("detail", "Not found"));
            }
        } catch (IOException | RuntimeException e) {
            StandInServer.send(exchange, 400, Collections.singletonMap("detail", String.valueOf(e)));
        }
    }

    /**
     * Updates the contact with the uuid or one of the URNs, or creates one and starts it on the
     * sample flow. Fields are merged; name, urns and groups are replaced when given.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> saveContact(Map<String, Object> body) {
        List<?> urns = body.containsKey("urns") ? (List<?>) body.get("urns") : Collections.emptyList();
        Map<String, Object> contact = null;
        for (Map<String, Object> each : contacts) {
            if (each.get("uuid").equals(body.get("uuid")) || !Collections.disjoint((List<?>) each.get("urns"), urns)) {
                contact = each;
            }
        }
        if (contact == null) {
            contact = new LinkedHashMap<>();
            contact.put("uuid", UUID.randomUUID().toString());
            contact.put("name", null);
            contact.put("urns", new ArrayList<>());
            contact.put("groups", new ArrayList<>());
            contact.put("fields", new HashMap<>());
            contacts.add(contact);
            startRun((String) contact.get("uuid"));
        }
        for (String key : new String[]{"name", "urns", "groups"}) {
            if (body.containsKey(key)) {
                contact.put(key, body.get(key));
            }
        }
        if (body.get("fields") != null) {
            ((Map<String, Object>) contact.get("fields")).putAll((Map<String, Object>) body.get("fields"));
        }
        contact.put("modified_on", now());
        return contact;
    }

    private void startRun(String contactUuid) {
        Map<String, Object> run = new LinkedHashMap<>();
        run.put("run", runs.size() + 1);
        run.put("flow_uuid", ((Map<?, ?>) flow.get("metadata")).get("uuid"));
        run.put("contact", contactUuid);
        run.put("created_on", now());
        run.put("modified_on", now());
        run.put("expires_on", Instant.now().plus(7, ChronoUnit.DAYS).truncatedTo(ChronoUnit.MILLIS).toString());
        run.put("expired_on", null);
        run.put("completed", false);
        run.put("steps", new ArrayList<>());
        runs.add(run);
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private static Map<String, Object> page(List<Object> results) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("count", results.size());
        page.put("next", null);
        page.put("previous", null);
        page.put("results", results);
        return page;
    }
}
