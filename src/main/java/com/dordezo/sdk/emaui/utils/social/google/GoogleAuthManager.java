/*
 * Process-wide holder for the sign-in provider that login and result delivery go through. init
 * must run first: it stores the application context, keeps the standalone provider, and picks the
 * native provider when one is given, else the standalone one; until then provider is null and both
 * login and deliverResult do nothing. login hands the provider a callback that relays each outcome
 * to the caller's listener and then to the single registered result listener, which a helper
 * activity sets and clears.
 */
package com.dordezo.sdk.emaui.utils.social.google;

import provider.AuthCallback;
import provider.AuthProvider;
import provider.NativeAuthProvider;
import provider.StandaloneAuthProvider;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.OauthCredentials;

import auth.GoogleAuthListener;
import auth.GoogleAuthResult;

public class GoogleAuthManager {
    public static final String TAG = "a";

    public static GoogleAuthManager instance;
    public StandaloneAuthProvider standaloneProvider;
    public AuthProvider provider;
    public Context appContext;

    /**
     * Creates the shared instance on the first call; later calls return the same object, so state
     * set by init is seen by every caller.
     */
    public static GoogleAuthManager getInstance() {
        if (instance == null) {
            instance = new GoogleAuthManager();
        }
        return instance;
    }

    public void init(@NonNull Context context,
                     StandaloneAuthProvider standaloneProvider,
                     NativeAuthProvider nativeProvider) {
        // Keeps the application context rather than the caller's, so this long-lived singleton
        // does not hold on to an activity.
        appContext = context.getApplicationContext();
        this.standaloneProvider = standaloneProvider;

        // Falls back to the standalone flow when no native provider is given
        if (nativeProvider == null) {
            provider = standaloneProvider;
        } else {
            provider = nativeProvider;
        }
    }

    /**
     * Forwards a result to whichever provider init chose; a result arriving before init is
     * dropped.
     */
    public void deliverResult(GoogleAuthResult googleAuthResult) {
        if (provider != null) {
            provider.deliver(googleAuthResult);
        }
    }


    public void login(@NonNull GoogleAuthListener listener) {
        // Wraps the listener so the result listener also fires after each result, with true on
        // success and false on failure. GoogleNativeHelperActivity closes on either value.
        AuthCallback emaCallback = new AuthCallback() {
            @Override
            public void onSuccess(@NonNull OauthCredentials oauthCredentials,
                                  @NonNull String idToken) {
                if (listener != null) {
                    listener.onSuccess(oauthCredentials, idToken);
                }
                notifyResult(true);
            }

            @Override
            public void onFail(boolean userCancelled) {
                if (listener != null) {
                    listener.onFail(userCancelled);
                }
                notifyResult(false);
            }
        };

        // Without a provider the login request is ignored and neither listener is called.
        if (provider != null) {
            provider.login(emaCallback);
        }
    }

    public AuthProvider getProvider() {
        return provider;
    }

    /**
     * Holds one listener only; a new one replaces the previous, and null stops notifications.
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public ResultListener resultListener;

    /**
     * Runs after the caller's listener in both the success and the failure path, so the listener
     * always sees the outcome first.
     */
    public final void notifyResult(boolean success) {
        if (resultListener != null) {
            resultListener.onResult(success);
        }
    }

    public interface ResultListener {
        void onResult(boolean success);
    }
}
