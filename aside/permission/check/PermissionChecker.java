package permission.check;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import compat.AppOpsCompat;

/**
 * Helpers for checking runtime permissions, including restrictions set through app ops.
 */

public final class PermissionChecker {

    /**
     * Checks whether a particular permission has been granted to this package.
     * @param context Context to use for checking.
     * @param permission The name of the permission to be checked.
     * @return 0 if the permission has been granted, -1 if it has been denied, or
     * -2 if it has been denied through app ops.
     */
    public static int checkPermission(@NonNull Context context, @NonNull String permission) {
        return checkPermissionForUid(context, permission, Process.myPid(), Process.myUid(),
                context.getPackageName());
    }

    /**
     * Checks whether a particular permission has been granted to a package and uid in a given
     * context.
     * @param context Context to use for checking.
     * @param permission The name of the permission to be checked.
     * @param pid The process id for which you will check the permission.
     * @param uid The uid for which you will check the permission.
     * @param packageName The name of the package for which you will check the permission.
     * @return 0 if the permission has been granted, -1 if it has been denied, or
     * -2 if it has been denied through app ops.
     */
    public static int checkPermissionForUid(@NonNull Context context,
                                            @NonNull String permission, int pid, int uid,
                                            @Nullable String packageName) {
        // A plain denial is final; only a granted permission goes on to the app-op check.
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }

        // Permissions with no matching app op are decided by the first check alone.
        String op = AppOpsCompat.permissionToOp(permission);
        if (op == null) {
            return 0;
        }

        // Without a package name, the first package sharing the uid is used. A uid with no
        // packages counts as denied (-1).
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            } else {
                packageName = packagesForUid[0];
            }
        }
        // Any non-zero op mode, not only an outright refusal, yields -2.
        if (AppOpsCompat.checkOp(context, op, packageName) != 0) {
            return -2;
        } else {
            return 0;
        }
    }
}
