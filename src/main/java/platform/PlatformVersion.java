package platform;

import android.os.Build;

/**
 * Checks of the platform's API level.
 */
public final class PlatformVersion {
    private PlatformVersion() {
    }

    /**
     * Instant apps are known to PackageManager from API level 26 (O).
     */
    public static boolean supportsInstantApps() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
