// Stand-in for the Facebook sign-in helper that holds the Facebook SDK's callback manager. The SDK
// cannot run here, so there is no callback manager and results are not passed on.
package fb;

import com.facebook.CallbackManager;

public class FacebookHelper {

    private static final FacebookHelper INSTANCE = new FacebookHelper();

    public static FacebookHelper getInstance() {
        return INSTANCE;
    }

    public CallbackManager getCallbackManager() {
        return null;
    }
}
