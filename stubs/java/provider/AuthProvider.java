// Stand-in for the Google sign-in library's provider: Google cannot be reached here, so a login
// ends as cancelled unless a test's own call signInAs(...) sets the Google account its sign-in
// screen answers with (the id token given is then that account's email).
package provider;

import android.app.Activity;
import android.content.Intent;

import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.OauthCredentials;

import auth.GoogleAuthResult;

public class AuthProvider {

    static String email;
    static String token;

    protected AuthCallback callback;

    /** Test hook: the next sign-ins answer as this Google account (null email: the user cancels). */
    public static void signInAs(String email, String token) {
        AuthProvider.email = email;
        AuthProvider.token = token;
    }

    public static void signOut() {
        signInAs(null, null);
    }

    public void login(AuthCallback callback) {
        this.callback = callback;
        callback.onFail(true);
    }

    public void deliver(GoogleAuthResult result) {
        if (callback == null) {
            return;
        }
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            callback.onSuccess(new OauthCredentials("google", data.getStringExtra("token")), data.getStringExtra("email"));
        } else {
            callback.onFail(result.getResultCode() == Activity.RESULT_CANCELED);
        }
    }
}
