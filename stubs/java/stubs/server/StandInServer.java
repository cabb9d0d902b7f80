// Stand-in for the product's servers: the app's API (regions/list, manuals/list, account-status,
// update-ip in the {success, message, data} envelope) and the sign-in service's actions under
// sdk/<action> (accounts, tokens, codes sent by mail, purchases, banners, push), served by the JDK's
// HTTP server on a free loopback port. Data comes from stubs/server/data.json; every answer is
// computed from the request and what was stored. Codes and mails "sent" go to an outbox that tests
// read. SDK replies are JSON {"response": code, ...}: 200 is success, otherwise the KS error code.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** Mail kinds in the outbox. */
    public static final String CONFIRMATION = "confirmation";
    public static final String ONE_TIME_PASSWORD = "one_time_password";
    public static final String TFA_CODE = "tfa_code";
    public static final String PASSWORD_RECOVERY = "password_recovery";

    /** A mail the server "sent": its address, kind, the code in it and its text. */
    public record Mail(String to, String kind, String code, String text, long sentAt) {
    }

    /** A push statistic: the account (null without a token), the event type and notification id. */
    public record PushStat(String login, int type, int notificationId) {
    }

    private static final String TOKEN_HEADER = "X-KS-ACCESS-TOKEN";
    private static final int MAX_TFA_FAILURES = 5;
    private static final long TFA_BLOCK_SECONDS = 3600;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static final class Account {
        int id;
        String login;
        String password;                 // null: signs in with one-time codes (or a guest)
        boolean confirmed, temporary, tfa;
        boolean confirmationRequired = true;   // false: an unconfirmed account may skip confirming
        String confirmPin, otp, tfaCode, whitelistedIp, xauthToken, autologin;
        List<String> backupCodes = new ArrayList<>();
        List<String> pushTokens = new ArrayList<>();
        int tfaFailures;
        long tfaBlockedUntil;
        long expiration;                 // seconds since the epoch
    }

    /** A sign-in: one refresh token and the access tokens issued for it (a refresh adds one). */
    private static final class Session {
        final Account account;
        final List<String> access = new ArrayList<>();

        Session(Account account) {
            this.account = account;
        }
    }

    /** An SDK error answer: {"response": code, "message"?, "tfa"?}. */
    private static final class Fail extends RuntimeException {
        final int code;
        final JsonObject tfa;

        Fail(int code, String message, JsonObject tfa) {
            super(message, null, false, false);
            this.code = code;
            this.tfa = tfa;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();   // by login
    private final Map<String, Account> guests = new HashMap<>();     // by device id | domain
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Set<String> expiredTokens = new HashSet<>();
    private final Map<String, Account> purchases = new HashMap<>();  // by purchase token / receipt id
    private final Map<Integer, Integer> bannerViews = new HashMap<>();
    private final Map<Integer, Integer> bannerClicks = new HashMap<>();
    private final List<PushStat> pushStats = new ArrayList<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final Map<String, Map.Entry<Integer, String>> failing = new HashMap<>();   // by API route
    private volatile boolean unreachable;
    private int nextId = 1;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("stubs/server/data.json is not on the class path");
            }
            data = GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl), JsonObject.class);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 and a free port, and sets ServerSetting.PROPERTY to its URL. */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return baseUrl;
    }

    /** Stops the server and clears ServerSetting.PROPERTY if it still names this server. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (baseUrl.equals(System.getProperty(ServerSetting.PROPERTY))) {
            System.clearProperty(ServerSetting.PROPERTY);
        }
    }

    // ---------------------------------------------------------------- test hooks

    /** Mails sent to this address, oldest first. */
    public synchronized List<Mail> outbox(String email) {
        List<Mail> result = new ArrayList<>();
        for (Mail m : outbox) {
            if (m.to().equalsIgnoreCase(email.trim())) {
                result.add(m);
            }
        }
        return result;
    }

    /** The code of the newest mail of this kind to this address, or null. */
    public synchronized String lastCode(String email, String kind) {
        String code = null;
        for (Mail m : outbox(email)) {
            code = m.kind().equals(kind) ? m.code() : code;
        }
        return code;
    }

    /** Expires the access tokens of this login (of all logins when null): the next call gets 401. */
    public synchronized void expireAccessTokens(String login) {
        for (Session s : byRefresh.values()) {
            if (login == null || s.account.login.equalsIgnoreCase(login.trim())) {
                expiredTokens.addAll(s.access);
            }
        }
    }

    /** While true every request is answered 503 (the app's API still in its envelope). */
    public void setUnreachable(boolean unreachable) {
        this.unreachable = unreachable;
    }

    /**
     * Answers this app API route (e.g. "regions/list") with this HTTP status and message in the
     * envelope until cleared: a null message clears the route, a null path clears all routes.
     */
    public synchronized void failRoute(String path, int status, String message) {
        if (path == null) {
            failing.clear();
        } else if (message == null) {
            failing.remove(path);
        } else {
            failing.put(path, Map.entry(status, message));
        }
    }

    public synchronized int bannerViews(int id) {
        return bannerViews.getOrDefault(id, 0);
    }

    public synchronized int bannerClicks(int id) {
        return bannerClicks.getOrDefault(id, 0);
    }

    public synchronized List<PushStat> pushStatistics() {
        return new ArrayList<>(pushStats);
    }

    public synchronized List<String> pushTokens(String login) {
        return new ArrayList<>(existing(login).pushTokens);
    }

    /** Adds an account; a null password makes an account that signs in with one-time codes. */
    public synchronized void addAccount(String login, String password, boolean confirmed) {
        String key = login.trim().toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key)) {
            throw new IllegalStateException("account exists: " + login);
        }
        newAccount(key, password).confirmed = confirmed;
    }

    /** Turns on two-factor sign-in (e-mail code, backup codes); returns the 5 new backup codes. */
    public synchronized List<String> enableTfa(String login) {
        Account a = existing(login);
        a.tfa = true;
        a.backupCodes.clear();
        for (int i = 0; i < 5; i++) {
            a.backupCodes.add(digits(8));
        }
        return new ArrayList<>(a.backupCodes);
    }

    /** A cross-app (xauth) token for this login, to store in the Android account of that name. */
    public synchronized String issueXauthToken(String login) {
        return existing(login).xauthToken = token();
    }

    /** The account's expiration, in seconds since the epoch. */
    public synchronized long expiration(String login) {
        return existing(login).expiration;
    }

    public synchronized void setExpiration(String login, long epochSeconds) {
        existing(login).expiration = epochSeconds;
    }

    public synchronized void setConfirmationRequired(String login, boolean required) {
        existing(login).confirmationRequired = required;
    }

    /** The IP that update-ip stored for the account, or null. */
    public synchronized String whitelistedIp(String login) {
        return existing(login).whitelistedIp;
    }

    private Account existing(String login) {
        String key = login.trim().toLowerCase(Locale.ROOT);
        Account a = accounts.get(key);
        for (Account g : guests.values()) {
            a = a == null && g.login.equals(key) ? g : a;
        }
        if (a == null) {
            throw new IllegalArgumentException("no account " + login);
        }
        return a;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = params(ex);
            String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
            token = token == null || token.trim().isEmpty() ? null : token.trim();
            int sdk = path.lastIndexOf("sdk/");
            if (sdk == 0 || sdk > 0 && path.charAt(sdk - 1) == '/') {
                JsonObject reply = new JsonObject();
                if (unreachable) {
                    reply.addProperty("response", 503);
                    send(ex, 503, reply);
                    return;
                }
                try {
                    synchronized (this) {
                        reply = sdk(path.substring(sdk + 4), p, token);
                    }
                } catch (Fail f) {
                    reply.addProperty("response", f.code);
                    reply.addProperty("message", f.getMessage());
                    reply.add("tfa", f.tfa);
                } catch (NumberFormatException e) {
                    reply.addProperty("response", 400);
                    reply.addProperty("message", "Not a number: " + e.getMessage());
                }
                send(ex, 200, reply);
            } else if (unreachable) {
                send(ex, 503, envelope(false, "Service unavailable", null));
            } else {
                synchronized (this) {
                    api(ex, path, p, token);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, envelope(false, "Server error: " + e, null));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, Map<String, String> p, String token) throws IOException {
        // These links get a placeholder page that only shows their path, so an autologin_url or a
        // reset link opens nothing that signs in or sets a password, whereas the real service
        // serves working pages behind the links it hands out.
        if (path.startsWith("pages/") || path.startsWith("auth/")) {   // links handed to the app
            byte[] page = ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            return;
        }
        String route = null;
        for (String r : new String[]{"regions/list", "manuals/list", "account-status", "update-ip"}) {
            route = path.equals(r) || path.endsWith("/" + r) ? r : route;
        }
        if (route == null) {
            send(ex, 404, envelope(false, "Not found: " + path, null));
            return;
        }
        Map.Entry<Integer, String> failure = failing.get(route);
        if (failure != null) {
            send(ex, failure.getKey(), envelope(false, failure.getValue(), null));
            return;
        }
        if (!ex.getRequestMethod().equals(route.equals("update-ip") ? "POST" : "GET")) {
            send(ex, 405, envelope(false, "Method not allowed", null));
            return;
        }
        // The lists are public; a token that is sent must be valid; the account routes need one.
        Session session = token == null ? null : byAccess.get(token);
        boolean needsAccount = route.equals("account-status") || route.equals("update-ip");
        if (token != null && (session == null || expiredTokens.contains(token)) || needsAccount && token == null) {
            send(ex, 401, envelope(false, "Unauthorized", null));
            return;
        }
        switch (route) {
            case "regions/list" -> send(ex, 200, envelope(true, null, data.get("regions")));
            case "manuals/list" -> send(ex, 200, envelope(true, null, data.get("manuals")));
            case "account-status" -> send(ex, 200, envelope(true, null, status(session.account, callerIp(ex))));
            default -> {
                String ip = p.get("ip");
                if (!isIp(ip)) {
                    send(ex, 400, envelope(false, "Invalid IP address: " + ip, null));
                    return;
                }
                session.account.whitelistedIp = ip.trim();
                send(ex, 200, envelope(true, null, status(session.account, callerIp(ex))));
            }
        }
    }

    private JsonObject sdk(String action, Map<String, String> p, String token) {
        switch (action) {
            case "register": {                       // login, password, marketing, af_click_id
                String login = login(p);
                String password = required(p, "password");
                must(!accounts.containsKey(login), 310);
                Account a = newAccount(login, password);
                sendConfirmation(a);
                return signedIn(a);
            }
            case "login": {                          // login, password
                Account a = checkPassword(known(p), p);
                if (a.tfa) {
                    throw new Fail(603, null, tfa(a));
                }
                return signedIn(a);
            }
            case "login_tfa": {                      // login, password, tfa_type, tfa_code
                Account a = checkPassword(known(p), p);
                checkTfa(a, Integer.parseInt(required(p, "tfa_type")), p.getOrDefault("tfa_code", ""));
                return signedIn(a);
            }
            case "tfa_email": {                      // login
                Account a = known(p);
                must(a.tfa, 605);
                a.tfaCode = digits(6);
                mail(a.login, TFA_CODE, a.tfaCode, "Your sign-in code is " + a.tfaCode);
                return ok();
            }
            case "temp_login": {                     // device_id, domain
                Account a = guests.get(guestKey(p));
                must(a != null, 302);
                return signedIn(a);
            }
            case "temp_register": {                  // device_id, domain, af_click_id
                Account a = guests.get(guestKey(p));
                if (a == null) {
                    a = newAccount(null, null);
                    a.login = "guest-" + a.id;
                    a.temporary = a.confirmed = true;
                    guests.put(guestKey(p), a);
                }
                return signedIn(a);
            }
            case "purchase_login": {                 // receipt
                String[] receipt = readReceipt(p.get("receipt"));
                Account a = receipt == null ? null : purchases.get(receipt[1]);
                must(a != null, 302);
                return signedIn(a);
            }
            case "xauth": {                          // login, xauth_token
                Account a = accounts.get(login(p));
                must(a != null && a.xauthToken != null && a.xauthToken.equals(p.get("xauth_token")), 2500);
                return signedIn(a);
            }
            case "registration_status": {            // login; status 3 also sends a one-time code
                Account a = accounts.get(login(p));
                int status = a == null ? 1 : a.password != null ? 2 : 3;
                if (status == 3) {
                    sendOneTimePassword(a);
                }
                JsonObject reply = ok();
                reply.addProperty("status", status);
                return reply;
            }
            case "fast_register": {                  // login, marketing
                String login = login(p);
                must(!accounts.containsKey(login), 310);
                sendOneTimePassword(newAccount(login, null));
                return ok("tfa_pending", false);
            }
            case "social_migrate":                   // token of a guest; domain, login (of the social provider), marketing
            case "fast_migrate":                     // token of a guest; domain, login, marketing
            case "migrate": {                        // token of a guest; domain, login, password, marketing
                Account a = account(token);
                must(a.temporary, 400, "Only a guest account can be migrated");
                String login = login(p);
                String password = action.equals("migrate") ? required(p, "password") : null;
                must(!accounts.containsKey(login), 310);
                guests.values().remove(a);
                a.login = login;
                a.password = password;
                a.temporary = a.confirmed = false;
                accounts.put(login, a);
                if (action.equals("social_migrate")) {
                    a.confirmed = true;
                    return withUser(ok(), a);
                }
                if (password == null) {
                    sendOneTimePassword(a);
                    return ok("tfa_pending", false);
                }
                sendConfirmation(a);
                return withUser(ok(), a);
            }
            case "social_login": {                   // login: the social provider's email; 403 when no account has it
                Account a = accounts.get(p.getOrDefault("login", "").trim().toLowerCase(Locale.ROOT));
                must(a != null, 403);
                return signedIn(a);
            }
            case "social_register": {                // login, marketing, af_click_id: a confirmed account without password
                String login = login(p);
                must(!accounts.containsKey(login), 310);
                Account a = newAccount(login, null);
                a.confirmed = true;
                return signedIn(a);
            }
            case "otp_send":                         // login
                sendOneTimePassword(known(p));
                return ok();
            case "otp_login": {                      // login, code; the code also confirms the address
                Account a = known(p);
                must(a.otp != null && a.otp.equals(p.get("code")), 307);
                a.otp = a.confirmPin = null;
                a.confirmed = true;
                return signedIn(a);
            }
            case "confirmaccount_new": {             // token; login, token (the PIN)
                Account a = account(token);
                must(a.login.equals(login(p)), 302);
                if (!a.confirmed) {
                    must(a.confirmPin != null && a.confirmPin.equals(p.get("token")), 307);
                    a.confirmed = true;
                    a.confirmPin = null;
                }
                return withUser(ok(), a);
            }
            case "resend_confirmation": {            // login
                Account a = known(p);
                if (!a.confirmed) {
                    sendConfirmation(a);
                }
                return ok();
            }
            case "recover_password": {               // login
                Account a = known(p);
                // The recovery code is only mailed and is kept nowhere on the account, so no later
                // action checks it and no password can be reset with it, unlike the real service,
                // whose link leads to setting a new password.
                String code = digits(8);
                mail(a.login, PASSWORD_RECOVERY, code, "To set a new password open " + baseUrl + "pages/reset?code=" + code);
                return ok();
            }
            case "refresh": {                        // refresh_token
                Session s = byRefresh.get(p.get("refresh_token"));
                must(s != null, 2500);
                JsonObject reply = withUser(ok(), s.account);
                reply.addProperty("access_token", issueAccessToken(s));
                return reply;
            }
            case "logout": {                         // refresh_token
                Session s = byRefresh.remove(p.getOrDefault("refresh_token", ""));
                for (String access : s == null ? List.<String>of() : s.access) {
                    byAccess.remove(access);
                }
                return ok();
            }
            case "accountinfo":                      // token
                return withUser(ok(), account(token));
            case "accountstatus": {                  // token
                Account a = account(token);
                JsonObject status = new JsonObject();
                status.addProperty("expiration", a.expiration);
                status.addProperty("today_timestamp", now());
                JsonObject reply = ok();
                reply.add("status", status);
                return reply;
            }
            case "purchases_by_services": {          // purchase_platform, show_md_bundle
                JsonArray list = new JsonArray();
                JsonElement platform = data.getAsJsonObject("purchases").get(p.getOrDefault("purchase_platform", ""));
                for (JsonElement e : platform == null ? new JsonArray() : platform.getAsJsonArray()) {
                    JsonElement bundle = e.getAsJsonObject().get("md_bundle");
                    if ("1".equals(p.get("show_md_bundle")) || bundle == null || !bundle.getAsBoolean()) {
                        list.add(e);
                    }
                }
                JsonObject reply = ok();
                reply.add("purchases", list);
                return reply;
            }
            case "getbanner": {                      // store_type: AndroidStore | AndroidStandalone
                JsonObject reply = ok();
                JsonElement banner = data.getAsJsonObject("banners").get(p.getOrDefault("store_type", ""));
                for (Map.Entry<String, JsonElement> e : banner == null ? new JsonObject().entrySet() : banner.getAsJsonObject().entrySet()) {
                    reply.add(e.getKey(), e.getValue());
                }
                return reply;
            }
            case "viewbanner":                       // token; id
            case "clickbanner": {
                account(token);
                int id = Integer.parseInt(required(p, "id"));
                boolean known = false;
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("banners").entrySet()) {
                    known |= e.getValue().getAsJsonObject().get("id").getAsInt() == id;
                }
                must(known, 404, "No banner " + id);
                (action.equals("viewbanner") ? bannerViews : bannerClicks).merge(id, 1, Integer::sum);
                return ok();
            }
            case "validate_purchase":                // token; receipt, purchase_id, autorenew, purchase_type
                return validatePurchase(account(token), p.get("receipt"));
            case "push_statistic": {                 // token optional; type, notification_id
                Session s = token == null ? null : byAccess.get(token);
                pushStats.add(new PushStat(s == null ? null : s.account.login,
                        Integer.parseInt(required(p, "type")), Integer.parseInt(required(p, "notification_id"))));
                return ok();
            }
            case "push_token":                       // token; push_token
                account(token).pushTokens.add(required(p, "push_token"));
                return ok();
            default:
                throw new Fail(404, "Unknown action: " + action, null);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Account newAccount(String login, String password) {
        Account a = new Account();
        a.id = nextId++;
        a.login = login;
        a.password = password;
        a.expiration = now() + data.get("initial_expiration_seconds").getAsLong();
        a.autologin = token();
        if (login != null) {
            accounts.put(login, a);
        }
        return a;
    }

    private Account known(Map<String, String> p) {
        Account a = accounts.get(login(p));
        must(a != null, 302);
        return a;
    }

    private Account checkPassword(Account a, Map<String, String> p) {
        must(a.password != null, 323);
        must(a.password.equals(p.get("password")), 303);
        return a;
    }

    /** Method 3 is the e-mail code, 10 a backup code; 5 wrong codes block sign-in for an hour. */
    private void checkTfa(Account a, int type, String code) {
        must(a.tfa && (type == 3 || type == 10), 605);
        if (a.tfaBlockedUntil > now()) {
            throw new Fail(607, null, tfa(a));
        }
        boolean right = type == 3 ? code.equals(a.tfaCode) : a.backupCodes.remove(code);
        if (right) {
            a.tfaFailures = 0;
            a.tfaCode = type == 3 ? null : a.tfaCode;
            return;
        }
        if (++a.tfaFailures >= MAX_TFA_FAILURES) {
            a.tfaFailures = 0;
            a.tfaBlockedUntil = now() + TFA_BLOCK_SECONDS;
            throw new Fail(607, null, tfa(a));
        }
        throw new Fail(type == 3 ? 604 : 606, null, null);
    }

    private JsonObject tfa(Account a) {
        long wait = Math.max(0, a.tfaBlockedUntil - now());
        JsonArray methods = new JsonArray();
        for (int type : new int[]{3, 10}) {
            JsonObject m = new JsonObject();
            m.addProperty("type", type);
            m.addProperty("active", wait == 0);
            m.addProperty("enabled", true);
            m.addProperty("activated_in", wait);
            methods.add(m);
        }
        JsonObject tfa = new JsonObject();
        tfa.add("methods", methods);
        tfa.addProperty("recovery_keys_left", a.backupCodes.size());
        return tfa;
    }

    private void sendConfirmation(Account a) {
        a.confirmPin = digits(6);
        mail(a.login, CONFIRMATION, a.confirmPin, "Your confirmation code is " + a.confirmPin);
    }

    private void sendOneTimePassword(Account a) {
        a.otp = digits(6);
        mail(a.login, ONE_TIME_PASSWORD, a.otp, "Your one-time sign-in code is " + a.otp);
    }

    private void mail(String to, String kind, String code, String text) {
        outbox.add(new Mail(to, kind, code, text, System.currentTimeMillis()));
    }

    private Account account(String token) {
        Session s = token == null ? null : byAccess.get(token);
        must(s != null && !expiredTokens.contains(token), 401);
        return s.account;
    }

    private JsonObject signedIn(Account a) {
        Session s = new Session(a);
        String refresh = token();
        byRefresh.put(refresh, s);
        JsonObject reply = withUser(ok(), a);
        reply.addProperty("access_token", issueAccessToken(s));
        reply.addProperty("refresh_token", refresh);
        return reply;
    }

    private String issueAccessToken(Session s) {
        String access = token();
        s.access.add(access);
        byAccess.put(access, s);
        return access;
    }

    private JsonObject withUser(JsonObject reply, Account a) {
        JsonObject user = new JsonObject();
        user.addProperty("login", a.login);
        user.addProperty("confirmed", a.confirmed);
        user.addProperty("need_confirmation", !a.confirmed && !a.temporary && a.confirmationRequired);
        user.addProperty("temporary", a.temporary);
        user.addProperty("autologin_url", baseUrl + "auth/" + a.autologin);
        reply.add("user", user);
        return reply;
    }

    private JsonObject status(Account a, String currentIp) {
        JsonObject status = new JsonObject();
        status.addProperty("expiration", a.expiration);
        status.addProperty("today_timestamp", now());
        status.addProperty("current_ip", currentIp);
        status.addProperty("whitelisted_ip", a.whitelistedIp);
        return status;
    }

    // ---------------------------------------------------------------- purchases

    /** {product, purchase key, problem or null} of a Play or Amazon receipt; null if unreadable. */
    private static String[] readReceipt(String text) {
        JsonObject receipt = json(text);
        if (receipt == null) {
            return null;
        }
        if (receipt.has("INAPP_PURCHASE_DATA") || receipt.has("purchaseToken")) {   // Play: wrapped or raw
            JsonElement d = receipt.has("purchaseToken") ? receipt : receipt.get("INAPP_PURCHASE_DATA");
            JsonObject purchase = d.isJsonObject() ? d.getAsJsonObject() : d.isJsonNull() ? null : json(d.getAsString());
            if (purchase == null) {
                return null;
            }
            String key = str(purchase, "purchaseToken") != null ? str(purchase, "purchaseToken") : str(purchase, "orderId");
            boolean paid = !purchase.has("purchaseState") || purchase.get("purchaseState").getAsInt() == 0;
            return new String[]{str(purchase, "productId"), key != null ? key : text, paid ? null : "The purchase is not paid"};
        }
        String product = str(receipt, "sku") != null ? str(receipt, "sku") : str(receipt, "termSku");   // Amazon
        String key = str(receipt, "receiptId");
        return new String[]{product, key != null ? key : text, str(receipt, "cancelDate") != null ? "The purchase was cancelled" : null};
    }

    /** A paid receipt of a catalogue product extends the account once; later validations restore it. */
    private JsonObject validatePurchase(Account a, String text) {
        String[] receipt = readReceipt(text);
        must(receipt != null && receipt[0] != null, 3100, "The receipt names no product");
        must(receipt[2] == null, 3100, receipt[2]);
        JsonObject product = null;
        for (Map.Entry<String, JsonElement> platform : data.getAsJsonObject("purchases").entrySet()) {
            for (JsonElement e : platform.getValue().getAsJsonArray()) {
                product = receipt[0].equals(str(e.getAsJsonObject(), "identifier")) ? e.getAsJsonObject() : product;
            }
        }
        must(product != null, 3100, "Unknown product: " + receipt[0]);
        Account owner = purchases.get(receipt[1]);
        must(owner == null || owner == a, 3100, "The purchase belongs to another account");
        if (owner == null) {
            purchases.put(receipt[1], a);
            String type = str(product, "period_type") == null ? "month" : str(product, "period_type");
            long unit = switch (type.toLowerCase(Locale.ROOT)) {
                case "day" -> 86400L;
                case "year" -> 365 * 86400L;
                default -> 30 * 86400L;
            };
            long period = product.has("period") ? product.get("period").getAsLong() : 1;
            a.expiration = Math.max(a.expiration, now()) + period * unit;
        }
        JsonObject reply = ok("valid", true);
        reply.addProperty("expiration", a.expiration);
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", 200);
        return reply;
    }

    private static JsonObject ok(String key, boolean value) {
        JsonObject reply = ok();
        reply.addProperty(key, value);
        return reply;
    }

    private static void must(boolean condition, int code) {
        must(condition, code, null);
    }

    /** Answers the KS error code (with this message, else the SDK's text for the code) unless true. */
    private static void must(boolean condition, int code, String message) {
        if (!condition) {
            throw new Fail(code, message, null);
        }
    }

    private static JsonObject envelope(boolean success, String message, JsonElement data) {
        JsonObject e = new JsonObject();
        e.addProperty("success", success);
        e.addProperty("message", message);
        e.add("data", data);
        return e;
    }

    private static String login(Map<String, String> p) {
        return required(p, "login").trim().toLowerCase(Locale.ROOT);
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        must(value != null && !value.isEmpty(), 400, "Missing parameter: " + key);
        return value;
    }

    private static String guestKey(Map<String, String> p) {
        return required(p, "device_id") + "|" + p.getOrDefault("domain", "");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject json(String text) {
        try {
            return text == null ? null : GSON.fromJson(text, JsonObject.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    private String token() {
        return new BigInteger(128, random).toString(16);
    }

    /** A dotted IPv4 address or an IPv6 literal; nothing is looked up. */
    static boolean isIp(String ip) {
        if (ip == null) {
            return false;
        }
        ip = ip.trim();
        if (ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            for (String part : ip.split("\\.")) {
                if (Integer.parseInt(part) > 255) {
                    return false;
                }
            }
            return true;
        }
        int groups = ip.split(":", -1).length;
        return ip.matches("[0-9a-fA-F:]+") && groups >= 3 && groups <= 8 && !ip.contains(":::");
    }

    /** The first X-Forwarded-For address, else the caller's address as the server sees it. */
    private static String callerIp(HttpExchange ex) {
        String forwarded = ex.getRequestHeaders().getFirst("X-Forwarded-For");
        if (forwarded != null && !forwarded.trim().isEmpty()) {
            return forwarded.split(",")[0].trim();
        }
        return ex.getRemoteAddress().getAddress().getHostAddress();
    }

    /** Query and form-urlencoded body parameters. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decodeForm(String text, Map<String, String> into) {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
