// Stand-in for the Google sign-in library's on-device provider, which works through a helper
// activity: once given that activity, its sign-in screen answers it through onActivityResult as
// Android would (see AuthProvider for the account it answers with).
package provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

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
        Intent data = email == null ? null : new Intent().putExtra("email", email).putExtra("token", token);
        int resultCode = email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, 9001, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        deliver(new GoogleAuthResult(resultCode, data));
    }
}
