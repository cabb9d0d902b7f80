// Stand-in for the Facebook SDK's login manager: Facebook cannot be reached here, so a login
// attempt ends at once as cancelled (the helper activity gets no result data).
package com.facebook.login;

import android.app.Activity;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
