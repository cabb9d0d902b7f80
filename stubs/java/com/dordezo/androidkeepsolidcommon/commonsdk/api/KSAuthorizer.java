// Stand-in for the sign-in SDK's authorizer: every account operation is an action of the stand-in
// server (see KSRequestTransport); a successful sign-in's tokens and user info are kept by
// KSFacade. Social sign-in signs in as the account the delegate's last response names (no response:
// the user cancelled, -1998); social sign-in with a two-factor code answers 1001 (not available).
package com.dordezo.androidkeepsolidcommon.commonsdk.api;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSRegistrationStatus;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthDelegate;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.AccountManagerHelper;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class KSAuthorizer {

    /** Two-factor methods this stand-in can check: 3 (e-mail code) and 10 (backup code). */
    private static final Collection<Integer> SUPPORTED_TFA = Collections.unmodifiableList(Arrays.asList(3, 10));
    public static final int SOCIAL_NOT_AVAILABLE = 1001;
    public static final int SOCIAL_CANCELLED = -1998;

    private final KSFacade facade;

    KSAuthorizer(KSFacade facade) {
        this.facade = facade;
    }

    public boolean isAuthorized() {
        return facade.getAccessToken() != null;
    }

    /** Trades the refresh token for a new access token; 2500 when the session is gone. */
    public void refreshToken() throws KSException {
        String refresh = facade.getRefreshToken();
        if (refresh == null) {
            throw facade.getRequestTransport().getLocalizedException(2500);
        }
        try {
            facade.applySession(call("refresh", false, "refresh_token", refresh));
        } catch (KSException e) {
            if (e.getResponse().getResponseCode() == 2500) {
                facade.clearSession();
            }
            throw e;
        }
    }

    public KSAccountUserInfo authorizeWithLogin(String login, String password) throws KSException {
        return signIn(call("login", false, "login", login, "password", password));
    }

    public KSAccountUserInfo authorizeWithTFA(String login, String password, int tfaType, String tfaToken) throws KSException {
        return signIn(call("login_tfa", false, "login", login, "password", password,
                "tfa_type", tfaType, "tfa_code", tfaToken));
    }

    /** Sends an e-mail two-factor code to the account's address. */
    public void requestKSTFATokenEmail(String login) throws KSException {
        call("tfa_email", false, "login", login);
    }

    public Collection<Integer> getSupportedTfaMethods() {
        return SUPPORTED_TFA;
    }

    /** Signs in to this device's guest account of the domain; 302 when there is none yet. */
    public KSAccountUserInfo authorizeWithTemporaryLogin(String domain) throws KSException {
        return signIn(call("temp_login", false, "device_id", facade.getDeviceId(), "domain", domain));
    }

    public KSAccountUserInfo registerWithTemporaryLogin(String domain, String afClickId) throws KSException {
        return signIn(call("temp_register", false, "device_id", facade.getDeviceId(), "domain", domain,
                "af_click_id", afClickId));
    }

    /** Signs in to the account that owns the purchase of this receipt; 302 when none does. */
    public KSAccountUserInfo authorizeWithTemporaryLoginByPurchase(JSONObject receipt) throws KSException {
        return signIn(call("purchase_login", false, "receipt", receipt));
    }

    /** Signs in with the cross-app token stored for this account; 2500 when it is missing or stale. */
    public KSAccountUserInfo authorizeXauth(String login) throws KSException {
        String token = facade.getContext() == null ? null
                : AccountManagerHelper.peekXauthToken(facade.getContext(), login);
        return signIn(call("xauth", false, "login", login, "xauth_token", token == null ? "" : token));
    }

    public void sendOneTimePassword(String login) throws KSException {
        call("otp_send", false, "login", login);
    }

    public KSAccountUserInfo fastLogin(String login, String code) throws KSException {
        return signIn(call("otp_login", false, "login", login, "code", code));
    }

    public KSRegistrationStatus userRegistrationStatus(String login) throws KSException {
        return new KSRegistrationStatus(call("registration_status", false, "login", login).get("status").getAsInt());
    }

    /** Creates an account that signs in with one-time codes and sends the first code. */
    public boolean fastRegistration(String login, boolean marketingAccepted) throws KSException {
        return call("fast_register", false, "login", login, "marketing", flag(marketingAccepted))
                .get("tfa_pending").getAsBoolean();
    }

    /** Turns the signed-in guest account into a one-time-code account and sends the first code. */
    public boolean fastMigration(String domain, String login, boolean marketingAccepted) throws KSException {
        return call("fast_migrate", true, "domain", domain, "login", login, "marketing", flag(marketingAccepted))
                .get("tfa_pending").getAsBoolean();
    }

    public KSAccountUserInfo registerWithLogin(String login, String password, boolean marketingAccepted,
                                               String afClickId) throws KSException {
        return signIn(call("register", false, "login", login, "password", password,
                "marketing", flag(marketingAccepted), "af_click_id", afClickId));
    }

    /** Turns the signed-in guest account into an account with this login and password. */
    public KSAccountUserInfo migrateFromTemporaryLogin(String domain, String login, String password,
                                                       boolean marketingAccepted) throws KSException {
        return signIn(call("migrate", true, "domain", domain, "login", login, "password", password,
                "marketing", flag(marketingAccepted)));
    }

    public void resendConfirmationEmailForLogin(String login) throws KSException {
        call("resend_confirmation", false, "login", login);
    }

    public void recoverPassword(String login) throws KSException {
        call("recover_password", false, "login", login);
    }

    /** Ends the session on the server (best effort) and forgets it here. */
    public void logOut() {
        String refresh = facade.getRefreshToken();
        try {
            if (refresh != null) {
                call("logout", false, "refresh_token", refresh);
            }
        } catch (KSException ignored) {
            // the local session is dropped anyway
        } finally {
            facade.clearSession();
        }
    }

    /** Signs in as the provider's account; 403 when no account has its email. */
    public KSAccountUserInfo loginSocial(KSSocialAuthDelegate delegate) throws KSException {
        return signIn(call("social_login", false, "login", socialEmail(delegate)));
    }

    public KSAccountUserInfo loginSocial(KSSocialAuthDelegate delegate, int tfaType, String tfaToken) throws KSException {
        throw socialNotAvailable();
    }

    public KSAccountUserInfo registerSocial(KSSocialAuthDelegate delegate, String login, boolean marketingAccepted,
                                            String afClickId) throws KSException {
        String email = socialEmail(delegate);
        return signIn(call("social_register", false, "login", login == null || login.isEmpty() ? email : login,
                "marketing", flag(marketingAccepted), "af_click_id", afClickId));
    }

    public KSAccountUserInfo migrateFromTemporaryLoginSocial(String domain, KSSocialAuthDelegate delegate, String login,
                                                             boolean marketingAccepted) throws KSException {
        String email = socialEmail(delegate);
        return signIn(call("social_migrate", true, "domain", domain, "login", login == null || login.isEmpty() ? email : login,
                "marketing", flag(marketingAccepted)));
    }

    /** The email of the provider's answer; -1998 when there is none (the user cancelled). */
    private String socialEmail(KSSocialAuthDelegate delegate) throws KSException {
        if (delegate.getLastResponse() == null) {
            throw facade.getRequestTransport().getLocalizedException(SOCIAL_CANCELLED);
        }
        return delegate.getLastResponse().getUserEmail();
    }

    private KSException socialNotAvailable() {
        return facade.getRequestTransport().getLocalizedException(SOCIAL_NOT_AVAILABLE);
    }

    private KSAccountUserInfo signIn(JsonObject reply) {
        facade.applySession(reply);
        return facade.getCachedUserInfo();
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    private JsonObject call(String action, boolean withToken, Object... keysAndValues) throws KSException {
        KSRequest request = new KSRequest(action);
        request.setUseAccessToken(withToken);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.putParameterObject((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return facade.getRequestTransport().execute(request);
    }
}
