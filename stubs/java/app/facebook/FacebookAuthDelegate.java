// Stand-in for the Facebook sign-in delegate that hands the sign-in SDK the Facebook answer. Each
// attempt runs through FacebookHelperActivity, whose result reaches the callback manager set here
// (the Facebook SDK's LoginManager stand-in answers: cancelled unless a test sets an account).
package app.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthDelegate;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.OauthCredentials;
import com.dordezo.sdk.emaui.utils.social.fb.FacebookHelperActivity;
import com.facebook.login.LoginManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fb.FacebookHelper;

public class FacebookAuthDelegate implements KSSocialAuthDelegate {

    private static final FacebookAuthDelegate INSTANCE = new FacebookAuthDelegate();

    private volatile KSSocialAuthResponse lastResponse;
    private volatile CountDownLatch answered = new CountDownLatch(0);

    public static FacebookAuthDelegate getInstance() {
        return INSTANCE;
    }

    /** Before a new attempt: forgets the last answer and starts the Facebook login. */
    @Override
    public void cleanLastResponse() {
        lastResponse = null;
        CountDownLatch latch = answered = new CountDownLatch(1);
        FacebookHelper.getInstance().setCallbackManager((requestCode, resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                lastResponse = new KSSocialAuthResponse(
                        new OauthCredentials("facebook", data.getStringExtra("token")), data.getStringExtra("email"));
            }
            latch.countDown();
            return true;
        });
        Context context = KSFacade.getInstance().getContext();
        context.startActivity(new Intent(context, FacebookHelperActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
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
        LoginManager.getInstance().logOut();
    }
}
