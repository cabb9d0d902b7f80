// Stand-in for the Facebook sign-in delegate that hands the sign-in SDK the Facebook answer. Each
// attempt runs through FacebookHelperActivity, whose result reaches the callback manager set here
// (the Facebook SDK's LoginManager stand-in answers: cancelled unless a test sets an account).
package app.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.OauthCredentials;
import com.dordezo.sdk.emaui.utils.social.fb.FacebookHelperActivity;
import com.facebook.login.LoginManager;

import java.util.concurrent.CountDownLatch;

import app.social.AwaitedSocialAuthDelegate;
import fb.FacebookHelper;

public class FacebookAuthDelegate extends AwaitedSocialAuthDelegate {

    private static final FacebookAuthDelegate INSTANCE = new FacebookAuthDelegate();

    public static FacebookAuthDelegate getInstance() {
        return INSTANCE;
    }

    /** Before a new attempt: forgets the last answer and starts the Facebook login. */
    @Override
    public void cleanLastResponse() {
        CountDownLatch attempt = beginAttempt();
        FacebookHelper.getInstance().setCallbackManager((requestCode, resultCode, data) -> {
            answer(attempt, resultCode == Activity.RESULT_OK && data != null
                    ? new KSSocialAuthResponse(
                            new OauthCredentials("facebook", data.getStringExtra("token")), data.getStringExtra("email"))
                    : null);
            return true;
        });
        Context context = KSFacade.getInstance().getContext();
        context.startActivity(new Intent(context, FacebookHelperActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void signOut() {
        LoginManager.getInstance().logOut();
    }
}
