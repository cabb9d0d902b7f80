// Stand-in for the Google sign-in library's provider: Google cannot be reached here, so a login
// ends as cancelled.
package provider;

import auth.GoogleAuthResult;

public class AuthProvider {

    protected AuthCallback callback;

    public void login(AuthCallback callback) {
        this.callback = callback;
        callback.onFail(true);
    }

    public void deliver(GoogleAuthResult result) {
        if (callback != null) {
            callback.onFail(true);
        }
    }
}
