/*
 * Reads the app's versionName from the package manager for the context's own package. A null
 * context, a null versionName or an unknown package each give an empty string.
 */
package c6;

import android.content.Context;
import android.content.pm.PackageManager;

public final class CommonUtils {

    private CommonUtils() {
    }

    /** The app's versionName, or "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
