// Stand-in for the Facebook SDK's callback manager, which takes the login activity's result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
