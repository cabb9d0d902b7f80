// Stand-in for the Google sign-in delegate that hands the sign-in SDK the Google answer.
// Google cannot be reached here: the user cancels (no answer) unless a test's own call
// signInAs(...) sets the account the next sign-in answers with.
package app.google;

import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthDelegate;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.OauthCredentials;

public class GoogleAuthDelegate implements KSSocialAuthDelegate {

    private static final GoogleAuthDelegate INSTANCE = new GoogleAuthDelegate();

    private String email;
    private String token;
    private KSSocialAuthResponse lastResponse;

    public static GoogleAuthDelegate getInstance(android.content.Context context) {
        return INSTANCE;
    }

    /** Test hook: the next sign-in answers as this Google account (null email: none given). */
    public void signInAs(String email, String token) {
        this.email = email;
        this.token = token;
        lastResponse = new KSSocialAuthResponse(new OauthCredentials("google", token), email);
    }

    /** Before a new attempt: its answer is again the account a test set, or none (cancelled). */
    @Override
    public void cleanLastResponse() {
        lastResponse = token == null ? null
                : new KSSocialAuthResponse(new OauthCredentials("google", token), email);
    }

    @Override
    public String getUserLogin() {
        return lastResponse == null ? null : lastResponse.getUserEmail();
    }

    @Override
    public KSSocialAuthResponse getLastResponse() {
        return lastResponse;
    }

    @Override
    public void logout() {
        email = null;
        token = null;
        lastResponse = null;
    }
}
