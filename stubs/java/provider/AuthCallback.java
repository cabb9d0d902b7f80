// Stand-in for the Google sign-in library's provider callback.
package provider;

import androidx.annotation.NonNull;

import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.OauthCredentials;

public interface AuthCallback {
    void onSuccess(@NonNull OauthCredentials oauthCredentials, @NonNull String idToken);

    void onFail(boolean userCancelled);
}
