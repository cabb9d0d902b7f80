// Stand-in for the Google sign-in delegate that hands the sign-in SDK the Google answer. Each
// attempt runs through GoogleAuthManager with the on-device provider and GoogleNativeHelperActivity
// (the provider stand-in answers: cancelled unless a test sets an account).
package app.google;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthDelegate;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.OauthCredentials;
import com.dordezo.sdk.emaui.utils.social.google.GoogleAuthManager;
import com.dordezo.sdk.emaui.utils.social.google.GoogleNativeHelperActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import auth.GoogleAuthListener;
import provider.AuthProvider;
import provider.NativeAuthProvider;
import provider.StandaloneAuthProvider;

public class GoogleAuthDelegate implements KSSocialAuthDelegate {

    private static final GoogleAuthDelegate INSTANCE = new GoogleAuthDelegate();

    private volatile KSSocialAuthResponse lastResponse;
    private volatile CountDownLatch answered = new CountDownLatch(0);

    public static GoogleAuthDelegate getInstance(android.content.Context context) {
        return INSTANCE;
    }

    /** Before a new attempt: forgets the last answer and starts the Google sign-in. */
    @Override
    public void cleanLastResponse() {
        lastResponse = null;
        CountDownLatch latch = answered = new CountDownLatch(1);
        Context context = KSFacade.getInstance().getContext();
        GoogleAuthManager manager = GoogleAuthManager.getInstance();
        manager.init(context, new StandaloneAuthProvider(), new NativeAuthProvider());
        manager.login(new GoogleAuthListener() {
            @Override
            public void onSuccess(@NonNull OauthCredentials oauthCredentials, @NonNull String idToken) {
                lastResponse = new KSSocialAuthResponse(oauthCredentials, idToken);
                latch.countDown();
            }

            @Override
            public void onFail(boolean userCancelled) {
                latch.countDown();
            }
        });
        context.startActivity(new Intent(context, GoogleNativeHelperActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public String getUserLogin() {
        return lastResponse == null ? null : lastResponse.getUserEmail();
    }

    /** Waits (on the caller's background thread) for the attempt under way to answer. */
    @Override
    public KSSocialAuthResponse getLastResponse() {
        try {
            answered.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return lastResponse;
    }

    @Override
    public void logout() {
        lastResponse = null;
        AuthProvider.signOut();
    }
}
