// Stand-in for the messenger server (the maker's, which can't be had): a small working replacement that
// serves the endpoints the app calls on this machine's loopback, with in-memory state and the users of
// users.tsv beside it. Phone messages and calls are outside: each activation code "sent" is written to its log.
package messengerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessengerServer {

    /** A user: id, name and number in "code-number" form. */
    public static class User {
        public final String id, name, mobile;

        User(String id, String name, String mobile) {
            this.id = id;
            this.name = name;
            this.mobile = mobile;
        }
    }

    private static class Token {
        final String userId;
        final long expiresAt;

        Token(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** How long an access token lives; setting messenger.token_lifetime_ms, one hour by default. */
    public volatile long tokenLifetimeMillis = Long.getLong("messenger.token_lifetime_ms", 3600000L);
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** Each kept item as JSON, the sender's user id under "from". */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    public final List<JSONObject> invites = new CopyOnWriteArrayList<>();
    public final List<String> logFiles = new CopyOnWriteArrayList<>();
    public final Map<String, String> pushIds = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> log = new CopyOnWriteArrayList<>();

    public MessengerServer(String usersFile, int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(usersFile))) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length == 3) {
                users.put(f[0], new User(f[0], f[1], f[2]));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "messenger-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        log("running at " + baseUrl() + " with " + users.size() + " users");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[messenger server] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                reply(exchange, 200, files.get(path.substring(7)));
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            JSONObject in = new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
            JSONObject out = answer(path, in, exchange.getRequestHeaders().getFirst("Authorization"));
            reply(exchange, out == null ? 404 : 200, (out == null ? "" : out.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            reply(exchange, 400, "{\"status\":\"5099\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, JSONObject in, String authorization) throws JSONException {
        switch (path) {
            case "/v02/messenger/register/registerToMessenger": {
                User user = byMobile(in.optString("mobileNumber"));
                if (user == null) {
                    return status("5021");
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(user.id, code);
                log("code " + code + " sent to " + user.mobile + " by " + (in.optBoolean("call") ? "call" : "message"));
                return status("1111").put("body", new JSONObject().put("id", user.id));
            }
            case "/v02/messenger/register/activation/checkActivationCode": {
                String userId = in.optString("userId");
                String code = codes.get(userId);
                if (code == null || !code.equals(in.optString("activationCode"))) {
                    return status("5021");
                }
                codes.remove(userId);
                keepPushId(userId, in);
                return login(users.get(userId));
            }
            case "/v02/messenger/login/internalLogin": {
                User user = users.get(in.optString("userId"));
                if (user == null || !user.mobile.equals(in.optString("mobileNumber"))) {
                    return status("5048");
                }
                keepPushId(user.id, in);
                return login(user);
            }
            case "/v02/login": {
                String userId = refreshTokens.remove(in.optString("refresh_token"));
                if (!"refresh_token".equals(in.optString("grant_type")) || userId == null) {
                    return status("5012");
                }
                return login(users.get(userId));
            }
            default:
                break;
        }
        if (!path.startsWith("/messenger/api/v02/")) {
            return null;
        }
        Token token = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (token == null) {
            return status("404");
        }
        if (System.currentTimeMillis() >= token.expiresAt) {
            return status("5012");
        }
        String call = path.substring("/messenger/api/v02/".length());
        switch (call) {
            case "friend/searchFriends":
                return searchFriends(token.userId, in.optJSONArray("contactNumbers"));
            case "user/recommendApp":
                invites.add(in.put("from", token.userId));
                return status("1111");
            case "logging/sentLogging":
                logFiles.add(new String(Base64.getMimeDecoder().decode(in.optString("logFile")), StandardCharsets.UTF_8));
                return status("1111");
            case "user/setPushRegNumber":
                pushIds.put(token.userId, in.optString("regNumber"));
                return status("1111");
            default:
                break;
        }
        String[] parts = call.split("/");
        if (parts.length != 2) {
            return null;
        }
        if (!users.containsKey(parts[0])) {
            return status("5021");
        }
        JSONObject message = new JSONObject().put("from", token.userId).put("to", parts[0]);
        if (parts[1].equals("sendText")) {
            messages.add(message.put("text", in.optString("smsText")).put("textType", in.optString("textType")));
            return status("1111");
        }
        String field = parts[1].equals("uploadMImage") ? "mimage" : parts[1].equals("uploadMAudio") ? "maudio" : null;
        if (field == null) {
            return null;
        }
        String name = UUID.randomUUID() + "." + in.optString("extension", "bin").toLowerCase();
        files.put(name, Base64.getMimeDecoder().decode(in.optString(field)));
        String link = baseUrl() + "/files/" + name;
        messages.add(message.put("text", link).put("textType", field.equals("mimage") ? "image" : "audio"));
        return status("1111").put("body", new JSONObject().put("link", link));
    }

    /** Users whose number a contact number matches, with or without the country code, "+", "00" or a leading 0. */
    private JSONObject searchFriends(String callerId, JSONArray contacts) throws JSONException {
        JSONArray found = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            String given = contacts.getJSONObject(i).optString("mobile");
            User user = byMobile(given);
            if (user != null && !user.id.equals(callerId) && !seen.contains(user.id)) {
                seen.add(user.id);
                found.put(new JSONObject().put("userId", user.id).put("name", user.name)
                        .put("mobile", user.mobile).put("originalNumber", given));
            }
        }
        return found.length() == 0 ? status("5111") : status("1111").put("body", found);
    }

    private User byMobile(String given) {
        String digits = given.replaceAll("[^0-9]", "");
        for (User user : users.values()) {
            String[] number = user.mobile.split("-");
            if (given.equals(user.mobile) || digits.equals(number[0] + number[1]) || digits.equals("00" + number[0] + number[1])
                    || digits.equals(number[1]) || digits.equals("0" + number[1])) {
                return user;
            }
        }
        return null;
    }

    private void keepPushId(String userId, JSONObject in) {
        if (in.optString("regNumber").length() > 0) {
            pushIds.put(userId, in.optString("regNumber"));
        }
    }

    private JSONObject login(User user) throws JSONException {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Token(user.id, System.currentTimeMillis() + tokenLifetimeMillis));
        refreshTokens.put(refresh, user.id);
        return status("1111").put("userName", user.name).put("token", new JSONObject()
                .put("access_token", access).put("refresh_token", refresh).put("token_type", "bearer"));
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
