// Stand-in support for the social sign-in providers (Facebook, Google): a provider's sign-in screen
// answers the activity that asked through its onActivityResult, as Android would.
package app.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public final class SocialSignInResult {

    private SocialSignInResult() {
    }

    /**
     * The answer comes a moment later on the main thread, as an activity result does: cancelled
     * (no data) for a null email, else OK with the account's email and token.
     */
    public static void deliver(Activity activity, int requestCode, String email, String token) {
        Intent data = email == null ? null : new Intent().putExtra("email", email).putExtra("token", token);
        int resultCode = email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
