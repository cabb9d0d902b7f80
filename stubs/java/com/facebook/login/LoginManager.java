// Stand-in for the Facebook SDK's login manager: Facebook cannot be reached here, so its login
// screen answers the activity that asked, through that activity's onActivityResult as Android
// would: cancelled (no data) unless a test's own call signInAs(...) sets the Facebook account.
package com.facebook.login;

import android.app.Activity;

import java.util.Collection;

import app.social.SocialSignInResult;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private String email;
    private String token;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next logins answer as this Facebook account (null email: the user cancels). */
    public void signInAs(String email, String token) {
        this.email = email;
        this.token = token;
    }

    public void logOut() {
        signInAs(null, null);
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    /** The answer comes a moment later on the main thread, as an activity result does. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SocialSignInResult.deliver(activity, 64206, email, token);
    }
}
