// Stand-in for the product's servers: the app's API (regions/list, manuals/list, account-status,
// update-ip in the {success, message, data} envelope) and the sign-in service's actions under
// sdk/<action> (accounts, tokens, codes sent by mail, purchases, banners, push), served by the JDK's
// HTTP server on a free loopback port. Data comes from stubs/server/data.json; every answer is
// computed from the request and what was stored. Codes and mails "sent" go to an outbox that tests
// read.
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
        String password;            // null: signs in with one-time codes (or a guest)
        boolean confirmed;
        boolean temporary;
        boolean tfa;
        String confirmPin;
        String otp;
        String tfaCode;
        List<String> backupCodes = new ArrayList<>();
        int tfaFailures;
        long tfaBlockedUntil;
        long expiration;            // seconds
        String whitelistedIp;
        List<String> pushTokens = new ArrayList<>();
        String xauthToken;
        String autologin;
    }

    private static final class Session {
        final Account account;
        final String refresh;
        String access;
        boolean expired;

        Session(Account account, String refresh) {
            this.account = account;
            this.refresh = refresh;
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
    private final Map<String, Account> guests = new HashMap<>();     // by device id + domain
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<String, Account> purchases = new HashMap<>();  // by purchase token / receipt id
    private final Map<Integer, Integer> bannerViews = new HashMap<>();
    private final Map<Integer, Integer> bannerClicks = new HashMap<>();
    private final List<PushStat> pushStats = new ArrayList<>();
    private final List<Mail> outbox = new ArrayList<>();
    private volatile boolean unreachable;
    private int nextId = 1;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("stubs/server/data.json is not on the class path");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl);
            data = GSON.fromJson(text, JsonObject.class);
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

    /** Starts a server on 127.0.0.1 and a free port, and points ServerSetting at it. */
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
            if (m.kind().equals(kind)) {
                code = m.code();
            }
        }
        return code;
    }

    /** Expires the access tokens of this login (all logins when null): the next call gets 401. */
    public synchronized void expireAccessTokens(String login) {
        for (Session s : byRefresh.values()) {
            if (login == null || s.account.login.equalsIgnoreCase(login.trim())) {
                s.expired = true;
            }
        }
    }

    /** While true, every request is answered 503 (in the envelope, so the app's rotator stays idle). */
    public void setUnreachable(boolean unreachable) {
        this.unreachable = unreachable;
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

    /** Adds an account (a null password makes a one-time-code account). */
    public synchronized void addAccount(String login, String password, boolean confirmed) {
        String key = login.trim().toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key)) {
            throw new IllegalStateException("account exists: " + login);
        }
        newAccount(key, password).confirmed = confirmed;
    }

    /** Turns on two-factor sign-in (e-mail code and backup codes); returns the 5 backup codes. */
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
        Account a = existing(login);
        a.xauthToken = token();
        return a.xauthToken;
    }

    /** The account's expiration, in seconds since the epoch. */
    public synchronized long expiration(String login) {
        return existing(login).expiration;
    }

    public synchronized void setExpiration(String login, long epochSeconds) {
        existing(login).expiration = epochSeconds;
    }

    /** The IP that update-ip stored for the account, or null. */
    public synchronized String whitelistedIp(String login) {
        return existing(login).whitelistedIp;
    }

    private Account existing(String login) {
        String key = login.trim().toLowerCase(Locale.ROOT);
        Account a = accounts.get(key);
        if (a == null) {
            for (Account g : guests.values()) {
                if (g.login.equals(key)) {
                    a = g;
                }
            }
        }
        if (a == null) {
            throw new IllegalArgumentException("no account " + login);
        }
        return a;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
            token = token == null || token.trim().isEmpty() ? null : token.trim();
            int sdk = path.lastIndexOf("sdk/");
            if (sdk >= 0 && (sdk == 0 || path.charAt(sdk - 1) == '/')) {
                JsonObject reply;
                if (unreachable) {
                    reply = new JsonObject();
                    reply.addProperty("response", 503);
                    send(ex, 503, reply);
                    return;
                }
                try {
                    synchronized (this) {
                        reply = sdk(path.substring(sdk + 4), p, token);
                    }
                } catch (NumberFormatException e) {
                    reply = new JsonObject();
                    reply.addProperty("response", 400);
                    reply.addProperty("message", "Not a number: " + e.getMessage());
                } catch (Fail f) {
                    reply = new JsonObject();
                    reply.addProperty("response", f.code);
                    if (f.getMessage() != null) {
                        reply.addProperty("message", f.getMessage());
                    }
                    if (f.tfa != null) {
                        reply.add("tfa", f.tfa);
                    }
                }
                send(ex, 200, reply);
            } else if (unreachable) {
                send(ex, 503, envelope(false, "Service unavailable", null));
            } else {
                synchronized (this) {
                    api(ex, path.startsWith("/") ? path.substring(1) : path, p, token);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, envelope(false, "Server error: " + e, null));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, Map<String, String> p, String token) throws IOException {
        String method = ex.getRequestMethod();
        if (path.startsWith("pages/") || path.startsWith("auth/")) {
            byte[] page = ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            return;
        }
        String route = null;
        for (String r : new String[]{"regions/list", "manuals/list", "account-status", "update-ip"}) {
            if (path.equals(r) || path.endsWith("/" + r)) {
                route = r;
            }
        }
        if (route == null) {
            send(ex, 404, envelope(false, "Not found: " + path, null));
            return;
        }
        boolean post = route.equals("update-ip");
        if (!method.equals(post ? "POST" : "GET")) {
            send(ex, 405, envelope(false, "Method not allowed", null));
            return;
        }
        // The lists are public; a token that is sent must be valid, and the account routes need one.
        Session session = token == null ? null : byAccess.get(token);
        boolean needsAccount = route.equals("account-status") || route.equals("update-ip");
        if (token != null && (session == null || session.expired) || needsAccount && token == null) {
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
            case "register": {
                String login = login(p);
                String password = required(p, "password");
                if (accounts.containsKey(login)) {
                    throw fail(310);
                }
                Account a = newAccount(login, password);
                sendConfirmation(a);
                return signedIn(a);
            }
            case "login": {
                Account a = checkPassword(known(p), p);
                if (a.tfa) {
                    throw new Fail(603, null, tfa(a));
                }
                return signedIn(a);
            }
            case "login_tfa": {
                Account a = checkPassword(known(p), p);
                checkTfa(a, Integer.parseInt(required(p, "tfa_type")), p.getOrDefault("tfa_code", ""));
                return signedIn(a);
            }
            case "tfa_email": {
                Account a = known(p);
                if (!a.tfa) {
                    throw fail(605);
                }
                a.tfaCode = digits(6);
                mail(a.login, TFA_CODE, a.tfaCode, "Your sign-in code is " + a.tfaCode);
                return ok();
            }
            case "temp_login": {
                Account a = guests.get(guestKey(p));
                if (a == null) {
                    throw fail(302);
                }
                return signedIn(a);
            }
            case "temp_register": {
                Account a = guests.get(guestKey(p));
                if (a == null) {
                    a = newAccount(null, null);
                    a.login = "guest-" + a.id;
                    a.temporary = true;
                    a.confirmed = true;
                    guests.put(guestKey(p), a);
                }
                return signedIn(a);
            }
            case "purchase_login": {
                String[] receipt = readReceipt(p.get("receipt"));
                Account a = receipt == null ? null : purchases.get(receipt[1]);
                if (a == null) {
                    throw fail(302);
                }
                return signedIn(a);
            }
            case "xauth": {
                Account a = accounts.get(login(p));
                String xauth = p.get("xauth_token");
                if (a == null || a.xauthToken == null || !a.xauthToken.equals(xauth)) {
                    throw fail(2500);
                }
                return signedIn(a);
            }
            case "registration_status": {
                Account a = accounts.get(login(p));
                int status = a == null ? 1 : a.password != null ? 2 : 3;
                if (status == 3) {
                    sendOneTimePassword(a);
                }
                JsonObject reply = ok();
                reply.addProperty("status", status);
                return reply;
            }
            case "fast_register": {
                String login = login(p);
                if (accounts.containsKey(login)) {
                    throw fail(310);
                }
                sendOneTimePassword(newAccount(login, null));
                return tfaPending();
            }
            case "fast_migrate": {
                Account a = guest(token);
                String login = login(p);
                if (accounts.containsKey(login)) {
                    throw fail(310);
                }
                becomeAccount(a, login, null);
                sendOneTimePassword(a);
                return tfaPending();
            }
            case "otp_send":
                sendOneTimePassword(known(p));
                return ok();
            case "otp_login": {
                Account a = known(p);
                if (a.otp == null || !a.otp.equals(p.get("code"))) {
                    throw fail(307);
                }
                a.otp = null;
                a.confirmed = true;   // the code proved the address
                a.confirmPin = null;
                return signedIn(a);
            }
            case "migrate": {
                Account a = guest(token);
                String login = login(p);
                String password = required(p, "password");
                if (accounts.containsKey(login)) {
                    throw fail(310);
                }
                becomeAccount(a, login, password);
                sendConfirmation(a);
                return withUser(ok(), a);
            }
            case "confirmaccount_new": {
                Account a = account(token);
                if (!a.login.equals(login(p))) {
                    throw fail(302);
                }
                if (!a.confirmed) {
                    if (a.confirmPin == null || !a.confirmPin.equals(p.get("token"))) {
                        throw fail(307);
                    }
                    a.confirmed = true;
                    a.confirmPin = null;
                }
                return withUser(ok(), a);
            }
            case "resend_confirmation": {
                Account a = known(p);
                if (!a.confirmed) {
                    sendConfirmation(a);
                }
                return ok();
            }
            case "recover_password": {
                Account a = known(p);
                String code = digits(8);
                mail(a.login, PASSWORD_RECOVERY, code, "To set a new password open " + baseUrl + "pages/reset?code=" + code);
                return ok();
            }
            case "refresh": {
                Session s = byRefresh.get(p.get("refresh_token"));
                if (s == null) {
                    throw fail(2500);
                }
                byAccess.remove(s.access);
                s.access = token();
                s.expired = false;
                byAccess.put(s.access, s);
                JsonObject reply = withUser(ok(), s.account);
                reply.addProperty("access_token", s.access);
                return reply;
            }
            case "logout": {
                Session s = byRefresh.remove(p.getOrDefault("refresh_token", ""));
                if (s != null) {
                    byAccess.remove(s.access);
                }
                return ok();
            }
            case "accountinfo":
                return withUser(ok(), account(token));
            case "accountstatus": {
                Account a = account(token);
                JsonObject status = new JsonObject();
                status.addProperty("expiration", a.expiration);
                status.addProperty("today_timestamp", now());
                JsonObject reply = ok();
                reply.add("status", status);
                return reply;
            }
            case "purchases_by_services": {
                JsonArray list = new JsonArray();
                JsonElement platform = data.getAsJsonObject("purchases").get(p.getOrDefault("purchase_platform", ""));
                if (platform != null) {
                    for (JsonElement e : platform.getAsJsonArray()) {
                        JsonElement bundle = e.getAsJsonObject().get("md_bundle");
                        if ("1".equals(p.get("show_md_bundle")) || bundle == null || !bundle.getAsBoolean()) {
                            list.add(e);
                        }
                    }
                }
                JsonObject reply = ok();
                reply.add("purchases", list);
                return reply;
            }
            case "getbanner": {
                JsonObject reply = ok();
                JsonElement banner = data.getAsJsonObject("banners").get(p.getOrDefault("store_type", ""));
                if (banner != null) {
                    for (Map.Entry<String, JsonElement> e : banner.getAsJsonObject().entrySet()) {
                        reply.add(e.getKey(), e.getValue());
                    }
                }
                return reply;
            }
            case "viewbanner":
            case "clickbanner": {
                account(token);
                int id = Integer.parseInt(required(p, "id"));
                boolean known = false;
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("banners").entrySet()) {
                    known |= e.getValue().getAsJsonObject().get("id").getAsInt() == id;
                }
                if (!known) {
                    throw new Fail(404, "No banner " + id, null);
                }
                (action.equals("viewbanner") ? bannerViews : bannerClicks).merge(id, 1, Integer::sum);
                return ok();
            }
            case "validate_purchase":
                return validatePurchase(account(token), p.get("receipt"));
            case "push_statistic": {
                Session s = token == null ? null : byAccess.get(token);
                pushStats.add(new PushStat(s == null ? null : s.account.login,
                        Integer.parseInt(required(p, "type")), Integer.parseInt(required(p, "notification_id"))));
                return ok();
            }
            case "push_token": {
                Account a = account(token);
                a.pushTokens.add(required(p, "push_token"));
                return ok();
            }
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

    /** A guest account takes a login (and maybe a password) and waits for confirmation. */
    private void becomeAccount(Account a, String login, String password) {
        guests.values().remove(a);
        a.login = login;
        a.password = password;
        a.temporary = false;
        a.confirmed = false;
        accounts.put(login, a);
    }

    private Account known(Map<String, String> p) {
        Account a = accounts.get(login(p));
        if (a == null) {
            throw fail(302);
        }
        return a;
    }

    private Account checkPassword(Account a, Map<String, String> p) {
        if (a.password == null) {
            throw fail(323);
        }
        if (!a.password.equals(p.get("password"))) {
            throw fail(303);
        }
        return a;
    }

    private void checkTfa(Account a, int type, String code) {
        long now = now();
        if (!a.tfa) {
            throw fail(605);
        }
        if (a.tfaBlockedUntil > now) {
            throw new Fail(607, null, tfa(a));
        }
        boolean right;
        int wrongCode;
        if (type == 3) {
            right = a.tfaCode != null && a.tfaCode.equals(code);
            wrongCode = 604;
            if (right) {
                a.tfaCode = null;
            }
        } else if (type == 10) {
            right = a.backupCodes.remove(code);
            wrongCode = 606;
        } else {
            throw fail(605);
        }
        if (right) {
            a.tfaFailures = 0;
            return;
        }
        if (++a.tfaFailures >= MAX_TFA_FAILURES) {
            a.tfaFailures = 0;
            a.tfaBlockedUntil = now + TFA_BLOCK_SECONDS;
            throw new Fail(607, null, tfa(a));
        }
        throw fail(wrongCode);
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
        if (s == null || s.expired) {
            throw fail(401);
        }
        return s.account;
    }

    private Account guest(String token) {
        Account a = account(token);
        if (!a.temporary) {
            throw new Fail(400, "Only a guest account can be migrated", null);
        }
        return a;
    }

    private JsonObject signedIn(Account a) {
        Session s = new Session(a, token());
        s.access = token();
        byRefresh.put(s.refresh, s);
        byAccess.put(s.access, s);
        JsonObject reply = withUser(ok(), a);
        reply.addProperty("access_token", s.access);
        reply.addProperty("refresh_token", s.refresh);
        return reply;
    }

    private JsonObject withUser(JsonObject reply, Account a) {
        JsonObject user = new JsonObject();
        user.addProperty("login", a.login);
        user.addProperty("confirmed", a.confirmed);
        user.addProperty("need_confirmation", !a.confirmed && !a.temporary);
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
            String problem = purchase.has("purchaseState") && purchase.get("purchaseState").getAsInt() != 0
                    ? "The purchase is not paid" : null;
            return new String[]{str(purchase, "productId"), key != null ? key : text, problem};
        }
        String product = str(receipt, "sku") != null ? str(receipt, "sku") : str(receipt, "termSku");
        String key = str(receipt, "receiptId");
        String problem = str(receipt, "cancelDate") != null ? "The purchase was cancelled" : null;
        return new String[]{product, key != null ? key : text, problem};
    }

    private JsonObject validatePurchase(Account a, String text) {
        String[] receipt = readReceipt(text);
        if (receipt == null || receipt[0] == null) {
            throw new Fail(3100, "The receipt names no product", null);
        }
        if (receipt[2] != null) {
            throw new Fail(3100, receipt[2], null);
        }
        JsonObject product = null;
        for (Map.Entry<String, JsonElement> platform : data.getAsJsonObject("purchases").entrySet()) {
            for (JsonElement e : platform.getValue().getAsJsonArray()) {
                if (receipt[0].equals(str(e.getAsJsonObject(), "identifier"))) {
                    product = e.getAsJsonObject();
                }
            }
        }
        if (product == null) {
            throw new Fail(3100, "Unknown product: " + receipt[0], null);
        }
        Account owner = purchases.get(receipt[1]);
        if (owner != null && owner != a) {
            throw new Fail(3100, "The purchase belongs to another account", null);
        }
        if (owner == null) {   // a purchase extends the account once; later validations restore it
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
        JsonObject reply = ok();
        reply.addProperty("valid", true);
        reply.addProperty("expiration", a.expiration);
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", 200);
        return reply;
    }

    private static JsonObject tfaPending() {
        JsonObject reply = ok();
        reply.addProperty("tfa_pending", false);
        return reply;
    }

    private static Fail fail(int code) {
        return new Fail(code, null, null);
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
        if (value == null || value.isEmpty()) {
            throw new Fail(400, "Missing parameter: " + key, null);
        }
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
        return new java.math.BigInteger(128, random).toString(16);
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

    private static String callerIp(HttpExchange ex) {
        String forwarded = ex.getRequestHeaders().getFirst("X-Forwarded-For");
        if (forwarded != null && !forwarded.trim().isEmpty()) {
            return forwarded.split(",")[0].trim();
        }
        return ex.getRemoteAddress().getAddress().getHostAddress();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) {
            JsonObject o = json(body);
            if (o != null) {
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) {
                        p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            }
        } else {
            decodeForm(body, p);
        }
        return p;
    }

    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
