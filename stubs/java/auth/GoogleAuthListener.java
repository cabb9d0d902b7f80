// Stand-in for the Google sign-in library's listener of a sign-in outcome.
package auth;

import androidx.annotation.NonNull;

import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.OauthCredentials;

public interface GoogleAuthListener {
    void onSuccess(@NonNull OauthCredentials oauthCredentials, @NonNull String idToken);

    void onFail(boolean userCancelled);
}
