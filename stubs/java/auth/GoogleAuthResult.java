// Stand-in for the Google sign-in library's result of a sign-in activity.
package auth;

import android.content.Intent;

public class GoogleAuthResult {

    private final int resultCode;
    private final Intent data;

    public GoogleAuthResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
