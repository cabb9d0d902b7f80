// Stand-in for the Google sign-in library's on-device provider, which works through a helper
// activity: once given that activity, its sign-in screen answers it through onActivityResult as
// Android would (see AuthProvider for the account it answers with).
package provider;

import android.app.Activity;
import android.content.Intent;

import app.social.SocialSignInResult;
import auth.GoogleAuthResult;

public class NativeAuthProvider extends AuthProvider {

    private Activity activity;

    /** The sign-in starts when the helper activity is given. */
    @Override
    public void login(AuthCallback callback) {
        this.callback = callback;
    }

    /** The answer comes a moment later on the main thread, as an activity result does. */
    public void setActivity(Activity activity) {
        this.activity = activity;
        SocialSignInResult.deliver(activity, 9001, email, token);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        deliver(new GoogleAuthResult(resultCode, data));
    }
}
