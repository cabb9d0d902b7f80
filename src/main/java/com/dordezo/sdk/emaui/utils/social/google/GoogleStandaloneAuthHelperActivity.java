/*
 * Runs a browser-based OAuth authorization-code request in a Custom Tab and reports the outcome to
 * the standalone provider through sendResult. onCreate builds the authorization URL with a fresh
 * random state, the redirect comes back through onNewIntent into handleRedirect, and the code is
 * passed on only when the returned state matches. If the user comes back without a redirect, a
 * short delayed check reports failure; handled records that a redirect arrived, and resumed
 * separates the first resume from later ones.
 */
package com.dordezo.sdk.emaui.utils.social.google;

import provider.StandaloneAuthProvider;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.dordezo.keepsolidsmartdns.R;

import util.CustomTabsHelper;

public class GoogleStandaloneAuthHelperActivity extends AppCompatActivity {

    public String redirectUri;
    public String clientId;
    public GoogleAuthManager authManager;
    public boolean handled;
    public boolean resumed;
    public Handler handler;
    private String state;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        resumed = false;
        handled = false;

        super.onCreate(savedInstanceState);

        // The redirect URI is the scheme resource plus a fixed callback path, sent in the
        // redirect_uri parameter of the authorization URL.
        redirectUri = getString(R.string.ema_google_client_redirect) + ":/oauth2callback";
        authManager = GoogleAuthManager.getInstance();
        clientId = getString(R.string.ema_google_client_id_web_view);
        if (savedInstanceState != null) {
            // Recreated while the browser tab is open: the redirect carries the state saved then.
            state = savedInstanceState.getString("state");
            resumed = true;
            return;
        }
        // 128 random bits printed in base 16, at most 32 hex digits and fewer when leading bits
        // are zero; handleRedirect rejects any redirect carrying a different state.
        state = new BigInteger(128, new SecureRandom()).toString(16);

        String authUrl = "https://accounts.google.com/o/oauth2/auth?scope=openid%20email%20profile&response_type=code&redirect_uri=" + redirectUri
                + "&client_id=" + clientId + "&state=" + state + "&gpsdk=1.5.0&hl=en&from_login=1&authuser=0";

        String packageName = CustomTabsHelper.findPackageName(this);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        builder.setToolbarColor(getResources().getColor(R.color.ema_default_text))
                .setShowTitle(true);
        final CustomTabsIntent customTabsIntent = builder.build();

        // Pins the tab to the browser package that CustomTabsHelper found.
        customTabsIntent.intent.setPackage(packageName);

        try {
            customTabsIntent.launchUrl(this, Uri.parse(authUrl));
        } catch (ActivityNotFoundException | SecurityException exception) {
            exception.printStackTrace();
            ((StandaloneAuthProvider) authManager.getProvider()).sendResult(-1, null);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity can still check the state in the later redirect.
        outState.putString("state", state);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleRedirect(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is the launch itself; later ones mean the user came back from the browser
        if (resumed) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = new Handler(getMainLooper());
            // The 400 ms delay gives a redirect delivered through onNewIntent time to set handled
            // first; any earlier pending check was removed above, so only one runs.
            handler.postDelayed(this::cancelIfPending, 400);
        } else {
            resumed = true;
        }
    }

    /**
     * Reports failure only when no redirect has been handled, so a check that fires after a
     * redirect does nothing.
     */
    private void cancelIfPending() {
        if (!handled) {
            ((StandaloneAuthProvider) authManager.getProvider()).sendResult(-1, null);
            finish();
        }
    }

    public final void handleRedirect(Intent intent) {
        // Cancels any pending delayed check so it cannot send a second result after this one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handled = true;

        Uri uri = intent.getData();
        String authCode = null;
        String returnedState = null;
        try {
            authCode = uri.getQueryParameter("code");
            returnedState = uri.getQueryParameter("state");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Example: a saved state of 3f9a with a returned state of 3f9b, or no returned state,
        // discards the code, so even a real code is reported as -1.
        if (state == null || !state.equals(returnedState)) {
            authCode = null;
        }

        if (authManager.getProvider() != null) {
            // A missing or discarded code sends -1 with no code; otherwise 7000 is sent together
            // with the code.
            if (authCode == null || authCode.equals("")) {
                ((StandaloneAuthProvider) authManager.getProvider()).sendResult(-1, null);
            } else {
                ((StandaloneAuthProvider) authManager.getProvider()).sendResult(7000, authCode);
            }
        }
        // Closes after every redirect, including when no provider was registered to receive the
        // result.
        finish();
    }
}
