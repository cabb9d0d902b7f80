// Stand-in for the Google sign-in library's on-device provider, which works through a helper
// activity; Google cannot be reached here.
package provider;

import android.app.Activity;
import android.content.Intent;

import auth.GoogleAuthResult;

public class NativeAuthProvider extends AuthProvider {

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        deliver(new GoogleAuthResult(resultCode, data));
    }
}
