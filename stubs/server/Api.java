// Stand-in for the app's API server (the paths of com.evnetro.network's *Api interfaces, under
// /api): sign-up with a code "sent by SMS" (printed), HTTP Basic auth (E.164 number / auth key),
// callback calls moved through their states in the realtime tree, credits, history, a number's
// operator and country from stubs/server/prefixes.csv, referral codes, and the records the app
// sends (ratings, user updates, geodata, claims, app-install credits).
package server;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Answers each /api/ request by splitting the path after "/api/", reading the form body, then
 * dispatching under this object's lock on the method plus the first path segment, with "/" added
 * when more segments follow. The two "reg" paths need no login; all others first need HTTP Basic
 * credentials that match a stored user. A Failure becomes its status and its err_code/err_msg
 * body. A placed call charges its first minute and is put at the head of the user's history.
 * setState then writes each state to the tree and schedules advance on the single timer thread,
 * stepDelay apart, until the call is Completed, Leg2_UserNotRespond or Canceled. advance takes the
 * same lock, so it never runs in the middle of a request.
 */
class Api implements HttpHandler {

    static final double PRICE_PER_MINUTE = 0.25;
    static final double CREDIT_LIMIT = 25;
    static final int NEW_USER_MINUTES = 10;
    static final int REFERRAL_MINUTES = 5;
    static final int ECONOMY_FARE = 5;
    /** A destination ending in these digits never answers: its call ends in Leg2_UserNotRespond. */
    static final String NO_ANSWER_SUFFIX = "000";

    private final Tree tree;
    private final List<String[]> prefixes = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Map<String, String>> signUps = new HashMap<>();
    private int lastSignUp;
    private final Map<Integer, Call> calls = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in calls");
        thread.setDaemon(true);
        return thread;
    });
    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    Api(Tree tree) {
        this.tree = tree;
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/server/prefixes.csv"), StandardCharsets.UTF_8)) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    prefixes.add((line + " ").split(",", 3));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/prefixes.csv not found: run from the project root", e);
        }
    }

    private static class User {
        String e164;
        String authKey;
        String refCode;
        double balance = NEW_USER_MINUTES * PRICE_PER_MINUTE;
        final List<Map<String, Object>> history = new ArrayList<>();
        final List<String> credited = new ArrayList<>();
    }

    private static class Call {
        int id;
        User user;
        String dest;
        String state;
        double price;
        Date established;
        Map<String, Object> register;
    }

    /** An answer other than 200, with a BasicApiErrorResponse body. */
    private static class Failure extends Exception {
        final int status;
        final Map<String, Object> body = new LinkedHashMap<>();

        Failure(int status, int errorCode, String message) {
            super(message);
            this.status = status;
            body.put("err_code", errorCode);
            body.put("err_msg", message);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        List<String> path = new ArrayList<>();
        for (String part : exchange.getRequestURI().getPath().substring("/api/".length()).split("/")) {
            path.add(part);
        }
        Map<String, String> form = StandInServer.form(exchange);
        Object answer;
        try {
            synchronized (this) {
                answer = answer(exchange, method, path, form);
            }
        } catch (Failure failure) {
            StandInServer.send(exchange, failure.status, failure.body);
            return;
        }
        StandInServer.send(exchange, 200, answer);
    }

    private Object answer(HttpExchange exchange, String method, List<String> path, Map<String, String> form) throws Failure {
        String what = method + " " + path.get(0) + (path.size() > 1 ? "/" : "");
        if (what.equals("POST reg")) {
            return requestSignUp(form);
        } else if (what.equals("POST reg/")) {
            return confirmSignUp(number(path.get(1)), form);
        }
        User user = authenticate(exchange);
        switch (what) {
            case "POST wcb":
                return placeCall(user, form);
            case "GET wcb/":
                return status(call(user, path.get(1)));
            case "DELETE wcb/":
                return cancel(call(user, path.get(1)));
            case "GET bb/":
                return credits(own(user, path.get(1)));
            case "GET bh/":
                return Collections.singletonMap("history", own(user, path.get(1)).history);
            case "GET op/":
                return operatorAndCountry(path.get(1));
            case "GET ref_code":
                return Collections.singletonMap("ref_code", user.refCode);
            case "POST rate":
                call(user, String.valueOf(form.get("call_id")));
                return record("rating", user, form);
            case "POST app_install":
                return creditAppInstall(user, form);
            case "POST user":
            case "POST geodata":
            case "POST claim_prod":
            case "POST claim_subs":
                // A claim is kept for checking with the store; there is no store here, so it gives
                // nothing.
                return record(path.get(0), user, form);
            default:
                throw new Failure(404, 0, "No such path");
        }
    }

    private Object requestSignUp(Map<String, String> form) throws Failure {
        String e164 = String.valueOf(form.get("e164"));
        if (!valid(e164)) {
            throw new Failure(400, 1, "Invalid number");
        }
        String code = String.valueOf(10000 + random.nextInt(90000));
        int id = ++lastSignUp;
        Map<String, String> signUp = new HashMap<>(form);
        signUp.put("code", code);
        signUps.put(id, signUp);
        StandInServer.sendSms(e164, code);
        return Collections.singletonMap("reg_request_id", id);
    }

    private Object confirmSignUp(int id, Map<String, String> form) throws Failure {
        Map<String, String> signUp = signUps.get(id);
        if (signUp == null) {
            throw new Failure(404, 0, "No such sign-up request");
        }
        if (number(form.get("reg_auth_code")) != Integer.parseInt(signUp.get("code"))) {
            throw new Failure(400, 0, "Wrong code");
        }
        signUps.remove(id);
        String e164 = signUp.get("e164");
        User user = users.get(e164);
        if (user == null) {
            user = new User();
            user.e164 = e164;
            user.refCode = Long.toString(e164.hashCode() & 0xffffffL, 36).toUpperCase() + users.size();
            users.put(e164, user);
            for (User inviter : users.values()) {
                if (inviter.refCode.equals(signUp.get("ref_code"))) {
                    inviter.balance += REFERRAL_MINUTES * PRICE_PER_MINUTE;
                }
            }
        }
        user.authKey = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return Collections.singletonMap("auth_key", user.authKey);
    }

    private User authenticate(HttpExchange exchange) throws Failure {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            User user = users.get(credentials[0]);
            if (user != null && credentials.length == 2 && credentials[1].equals(user.authKey)) {
                return user;
            }
        }
        throw new Failure(401, 0, "Not authorized");
    }

    private User own(User user, String e164) throws Failure {
        if (!user.e164.equals(e164)) {
            throw new Failure(403, 0, "Not your account");
        }
        return user;
    }

    private Object placeCall(User user, Map<String, String> form) throws Failure {
        String ani = String.valueOf(form.get("ani"));
        String dest = String.valueOf(form.get("dest"));
        if (!valid(ani)) {
            throw new Failure(400, 3, "The number to call back can't be called");
        }
        if (!valid(dest)) {
            throw new Failure(400, 1, "Invalid destination number");
        }
        if (type(dest) == PhoneNumberUtil.PhoneNumberType.PREMIUM_RATE) {
            throw new Failure(400, 4, "Premium-rate numbers can't be called");
        }
        boolean economy = form.get("fare_mode") != null && number(form.get("fare_mode")) == ECONOMY_FARE;
        double price = economy ? PRICE_PER_MINUTE / 2 : PRICE_PER_MINUTE;
        if (user.balance < price) {
            Failure failure = new Failure(402, 2, "No minutes left");
            failure.body.put("balance", user.balance);
            throw failure;
        }
        // The first minute is charged now and given back if the call never connects.
        user.balance -= price;
        final Call call = new Call();
        call.id = calls.size() + 1;
        call.user = user;
        call.dest = dest;
        call.price = price;
        call.register = new LinkedHashMap<>();
        call.register.put("ACCOUNT", user.e164);
        call.register.put("ANI", ani);
        call.register.put("DEST", dest);
        call.register.put("START_DATE_TIME", dateFormat.format(new Date()));
        call.register.put("DURATION", 0);
        call.register.put("QUANTITY", 1);
        call.register.put("AMOUNT", price);
        call.register.put("CURRENCY", "BRL");
        call.register.put("DESCRIPTION", economy ? "Callback call, economy mode" : "Callback call");
        user.history.add(0, call.register);
        calls.put(call.id, call);
        setState(call, "Created");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("call_id", call.id);
        answer.put("balance", user.balance);
        return answer;
    }

    private synchronized void advance(Call call) {
        if (call.state.equals("Created")) {
            setState(call, "Leg2_Created");
        } else if (call.state.equals("Leg2_Created") && call.dest.endsWith(NO_ANSWER_SUFFIX)) {
            refund(call);
            setState(call, "Leg2_UserNotRespond");
        } else if (call.state.equals("Leg2_Created")) {
            call.established = new Date();
            call.register.put("CONNECT_DATE_TIME", dateFormat.format(call.established));
            setState(call, "Leg2_Established");
        } else if (call.state.equals("Leg2_Established")) {
            Date now = new Date();
            call.register.put("DISCONNECT_DATE_TIME", dateFormat.format(now));
            call.register.put("DURATION", (int) ((now.getTime() - call.established.getTime()) / 1000));
            setState(call, "Completed");
        }
    }

    private void setState(final Call call, String state) {
        call.state = state;
        tree.put("user/" + call.user.e164 + "/call/" + call.id + "/status", state);
        if (running(call)) {
            timer.schedule(() -> advance(call), StandInServer.stepDelay(), TimeUnit.MILLISECONDS);
        }
    }

    private static boolean running(Call call) {
        return call.state.equals("Created") || call.state.equals("Leg2_Created")
                || call.state.equals("Leg2_Established");
    }

    private void refund(Call call) {
        call.user.balance += call.price;
        call.register.put("QUANTITY", 0);
        call.register.put("AMOUNT", 0);
    }

    private Call call(User user, String id) throws Failure {
        Call call = calls.get(number(id));
        if (call == null || call.user != user) {
            throw new Failure(404, 0, "No such call");
        }
        return call;
    }

    private Object status(Call call) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("call_id", String.valueOf(call.id));
        answer.put("call_status", call.state);
        answer.put("call_timestamp", call.register.get("START_DATE_TIME"));
        answer.put("dest", call.dest);
        return answer;
    }

    private Object cancel(Call call) {
        boolean running = running(call);
        if (running) {
            // A call cut while connected keeps its charge; one not yet connected gets it back.
            if (call.established == null) {
                refund(call);
            }
            setState(call, "Canceled");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return", call.state);
        answer.put("Authorization", true);
        answer.put("status", running);
        return answer;
    }

    private Object credits(User user) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("balance", user.balance);
        answer.put("credit_limit", CREDIT_LIMIT);
        answer.put("minutes", Math.floor(user.balance / PRICE_PER_MINUTE));
        answer.put("minutes_2x", Math.floor(user.balance / (PRICE_PER_MINUTE / 2)));
        return answer;
    }

    private Object operatorAndCountry(String e164) {
        String[] best = null;
        for (String[] prefix : prefixes) {
            if (e164.startsWith(prefix[0]) && (best == null || prefix[0].length() > best[0].length())) {
                best = prefix;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("operator", best == null || best[2].trim().isEmpty() ? null
                : Collections.singletonMap("name", best[2].trim()));
        answer.put("country", best == null ? null : Collections.singletonMap("name", best[1]));
        return answer;
    }

    private Object creditAppInstall(User user, Map<String, String> form) throws Failure {
        // The token is the ad network's authorization and the user's number, joined with ':'.
        String auth = String.valueOf(form.get("auth"));
        if (!auth.endsWith(":" + user.e164)) {
            throw new Failure(403, 0, "Not your install");
        }
        if (!user.credited.contains(form.get("uuid"))) {
            user.credited.add(form.get("uuid"));
            user.balance += Double.parseDouble(String.valueOf(form.get("value")));
        }
        return record("app_install", user, form);
    }

    private Object record(String kind, User user, Map<String, String> form) {
        Map<String, String> record = new HashMap<>(form);
        record.put("kind", kind);
        record.put("user", user.e164);
        StandInServer.record(record);
        return Collections.emptyMap();
    }

    private boolean valid(String e164) {
        try {
            return phoneNumberUtil.isValidNumber(phoneNumberUtil.parse("+" + e164, null));
        } catch (NumberParseException e) {
            return false;
        }
    }

    private PhoneNumberUtil.PhoneNumberType type(String e164) {
        try {
            return phoneNumberUtil.getNumberType(phoneNumberUtil.parse("+" + e164, null));
        } catch (NumberParseException e) {
            return PhoneNumberUtil.PhoneNumberType.UNKNOWN;
        }
    }

    private static int number(String text) throws Failure {
        try {
            return Integer.parseInt(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, 0, "Not a number: " + text);
        }
    }
}
