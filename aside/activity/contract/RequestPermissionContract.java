package activity.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import permission.check.ColorResolver;

/**
 * A {@link ResultContract} that requests a single runtime permission and reports whether it
 * was granted. When the permission is already granted, the result is returned without a launch.
 */
public final class RequestPermissionContract extends ResultContract<String, Boolean> {

    @Override
    @NonNull
    public Intent createIntent(@NonNull Context context, @NonNull String input) {
        return PermissionIntentBuilder.createIntent(new String[]{input});
    }

    @Nullable
    @Override
    public SyncResult<Boolean> getSynchronousResult(@NonNull Context context, @NonNull String input) {
        // A null input, despite the annotation, yields false without a launch.
        if (input == null) {
            return new SyncResult<>(false);
        }
        // Zero means already granted, so no request is launched.
        if (ColorResolver.checkSelfPermission(context, input) == 0) {
            return new SyncResult<>(true);
        }

        return null;
    }

    @NonNull
    @Override
    public Boolean parseResult(int resultCode, @Nullable Intent intent) {
        // A cancelled request or a missing result intent counts as denied.
        if (intent == null || resultCode != Activity.RESULT_OK) return false;

        int[] grantResults =
                intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || grantResults.length == 0) return false;

        // Only the first entry is read, matching the single permission requested; 0 means granted.
        return grantResults[0] == 0;
    }
}
