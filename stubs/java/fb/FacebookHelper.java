// Stand-in for the Facebook sign-in helper that holds the Facebook SDK's callback manager, which
// FacebookHelperActivity hands its activity result. The Facebook delegate sets it before a sign-in.
package fb;

import com.facebook.CallbackManager;

public class FacebookHelper {

    private static final FacebookHelper INSTANCE = new FacebookHelper();

    private CallbackManager callbackManager;

    public static FacebookHelper getInstance() {
        return INSTANCE;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }
}
