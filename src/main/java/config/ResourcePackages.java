package config;

import android.content.Context;

/** The package that holds the app's resources. */
public final class ResourcePackages {
    private ResourcePackages() {
    }

    public static String resolve(Context context) {
        return context.getPackageName();
    }
}
