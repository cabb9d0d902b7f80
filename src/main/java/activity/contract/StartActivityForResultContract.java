/*
 * Adapts a raw intent to the result contract: the caller's intent is launched unchanged, and the
 * finished request's code and data are packed into an ActivityResult without reading either.
 */
package activity.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class StartActivityForResultContract extends ResultContract<Intent, ActivityResult> {


    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull Intent input) {
        return input; // Nothing to do here
    }

    @Override
    @NonNull
    public ActivityResult parseResult(int resultCode, @Nullable Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
