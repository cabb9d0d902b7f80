// Stand-in for the Google sign-in delegate that hands the sign-in SDK the Google answer. Each
// attempt runs through GoogleAuthManager with the on-device provider and GoogleNativeHelperActivity
// (the provider stand-in answers: cancelled unless a test sets an account).
package app.google;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.OauthCredentials;
import com.dordezo.sdk.emaui.utils.social.google.GoogleAuthManager;
import com.dordezo.sdk.emaui.utils.social.google.GoogleNativeHelperActivity;

import java.util.concurrent.CountDownLatch;

import app.social.AwaitedSocialAuthDelegate;
import auth.GoogleAuthListener;
import provider.AuthProvider;
import provider.NativeAuthProvider;
import provider.StandaloneAuthProvider;

public class GoogleAuthDelegate extends AwaitedSocialAuthDelegate {

    private static final GoogleAuthDelegate INSTANCE = new GoogleAuthDelegate();

    public static GoogleAuthDelegate getInstance(android.content.Context context) {
        return INSTANCE;
    }

    /** Before a new attempt: forgets the last answer and starts the Google sign-in. */
    @Override
    public void cleanLastResponse() {
        CountDownLatch attempt = beginAttempt();
        Context context = KSFacade.getInstance().getContext();
        GoogleAuthManager manager = GoogleAuthManager.getInstance();
        manager.init(context, new StandaloneAuthProvider(), new NativeAuthProvider());
        manager.login(new GoogleAuthListener() {
            @Override
            public void onSuccess(@NonNull OauthCredentials oauthCredentials, @NonNull String idToken) {
                answer(attempt, new KSSocialAuthResponse(oauthCredentials, idToken));
            }

            @Override
            public void onFail(boolean userCancelled) {
                answer(attempt, null);
            }
        });
        context.startActivity(new Intent(context, GoogleNativeHelperActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void signOut() {
        AuthProvider.signOut();
    }
}
