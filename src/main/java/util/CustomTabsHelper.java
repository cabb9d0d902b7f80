/*
 * Returns the package of a browser that can host Custom Tabs, or null if none can. It takes the
 * apps the package manager lists for a web link and keeps those that also offer the Custom Tabs
 * connection service. Among those, it prefers the app the system resolves as the default handler.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds a browser that supports Custom Tabs: the default one if it does, else the first that does.
 */
public class CustomTabsHelper {

    public static String findPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        // With no default set, this may resolve to the system chooser rather than a browser; the
        // chooser's package then matches no candidate below.
        ResolveInfo defaultViewHandler = pm.resolveActivity(activityIntent, 0);
        String defaultPackage = defaultViewHandler == null || defaultViewHandler.activityInfo == null
                ? null : defaultViewHandler.activityInfo.packageName;
        List<ResolveInfo> handlers = pm.queryIntentActivities(activityIntent, 0);
        String first = null;
        for (ResolveInfo info : handlers) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                // Given candidates A without the service and B and C with it, C is returned if C
                // is the default; if A were the default, B would be returned.
                if (info.activityInfo.packageName.equals(defaultPackage)) {
                    return defaultPackage;
                }
                if (first == null) {
                    first = info.activityInfo.packageName;
                }
            }
        }
        // Null when none of the listed apps offers the service.
        return first;
    }
}
