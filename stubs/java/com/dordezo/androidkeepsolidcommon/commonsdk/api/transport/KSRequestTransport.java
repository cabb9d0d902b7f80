// Stand-in for the sign-in SDK's request transport: sends a request over HTTP
// (java.net.HttpURLConnection) to the stand-in server, POST <base>sdk/<action>, form-urlencoded,
// with the X-KS-ACCESS-TOKEN header when the request uses the token. The reply is JSON with an
// integer "response" code: 200 is success, any other code becomes a KSException (KSTFAException
// when the reply carries "tfa"). A 401 on a request with the token refreshes the token once and
// retries; with no session left it is a 2500.
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSTFAException;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthDelegate;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.server.ServerSetting;

public class KSRequestTransport {

    public static final String TOKEN_HEADER = "X-KS-ACCESS-TOKEN";
    private static final Gson GSON = new Gson();

    private final KSFacade facade;
    private KSSocialAuthDelegate authDelegate;

    public KSRequestTransport(KSFacade facade) {
        this.facade = facade;
    }

    /** Sends the request; on success the response message is the server's JSON reply. */
    public KSDefaultResponse sendRequest(KSRequest request) throws KSException {
        JsonObject reply = execute(request);
        return new KSDefaultResponse(reply.get("response").getAsInt(), reply.toString());
    }

    public KSException getLocalizedException(int code) {
        return new KSException(KSDefaultLocalizedResponseProvider.getInstance()
                .getLocalizedResponse(new KSDefaultResponse(code)));
    }

    public KSSocialAuthDelegate getAuthDelegate() {
        return authDelegate;
    }

    public void setAuthDelegate(KSSocialAuthDelegate authDelegate) {
        this.authDelegate = authDelegate;
    }

    /** Sends the request and returns the reply of a 200; throws for every other code. */
    public JsonObject execute(KSRequest request) throws KSException {
        JsonObject reply = post(request);
        if (code(reply) == 401 && request.getUseAccessToken()) {
            if (facade.getRefreshToken() == null) {
                throw getLocalizedException(2500);
            }
            facade.getAuthorizer().refreshToken();
            reply = post(request);
            if (code(reply) == 401) {
                throw getLocalizedException(2500);
            }
        }
        int code = code(reply);
        if (code != KSDefaultResponse.OK) {
            throw toException(code, reply);
        }
        return reply;
    }

    private static int code(JsonObject reply) {
        return reply.get("response").getAsInt();
    }

    private KSException toException(int code, JsonObject reply) {
        KSDefaultResponse response = reply.has("message") && !reply.get("message").isJsonNull()
                ? new KSDefaultResponse(code, reply.get("message").getAsString())
                : KSDefaultLocalizedResponseProvider.getInstance().getLocalizedResponse(new KSDefaultResponse(code));
        if (reply.has("tfa") && reply.get("tfa").isJsonObject()) {
            JsonObject tfa = reply.getAsJsonObject("tfa");
            int keysLeft = tfa.has("recovery_keys_left") ? tfa.get("recovery_keys_left").getAsInt() : 0;
            return new KSTFAException(response, TFAStatuses.fromJson(tfa), keysLeft, null);
        }
        return new KSException(response);
    }

    private JsonObject post(KSRequest request) throws KSException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(ServerSetting.baseUrl() + "sdk/" + request.getAction());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            String token = facade.getAccessToken();
            if (request.getUseAccessToken() && token != null) {
                connection.setRequestProperty(TOKEN_HEADER, token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form(request.getParameters()).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            JsonObject reply = null;
            try {
                reply = GSON.fromJson(in == null ? "" : read(in), JsonObject.class);
            } catch (JsonParseException ignored) {
                // not JSON: judged by the HTTP status below
            }
            if (reply == null || !reply.has("response")) {
                reply = new JsonObject();
                reply.addProperty("response", status == HttpURLConnection.HTTP_OK ? 1000 : status);
            }
            return reply;
        } catch (IOException e) {
            throw new KSException(new KSDefaultResponse(503, "The server cannot be reached (" + e.getMessage() + ")."));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String form(Map<String, String> parameters) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
