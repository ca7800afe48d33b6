package util.log;

import app.util.StringUtils;

import android.os.Build;
import android.util.Log;

public final class LogUtil {

    private static final int MAX_TAG_LENGTH = 23;

    public static String buildTag(String str) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Older platforms reject tags longer than 23 characters
            String str2 = StringUtils.concat("TRuntime.", str);
            return str2.length() > MAX_TAG_LENGTH ? str2.substring(0, MAX_TAG_LENGTH) : str2;
        }
        return StringUtils.concat("TRuntime.", str);
    }

    public static void debug(String str, String str2, Object obj) {
        String buildTag = buildTag(str);
        if (Log.isLoggable(buildTag, Log.DEBUG)) {
            Log.d(buildTag, String.format(str2, new Object[]{obj}));
        }
    }

    public static void debugVarargs(String str, String str2, Object... objArr) {
        String buildTag = buildTag(str);
        if (Log.isLoggable(buildTag, Log.DEBUG)) {
            Log.d(buildTag, String.format(str2, objArr));
        }
    }

    public static void error(String str, String str2, Throwable th) {
        String buildTag = buildTag(str);
        if (Log.isLoggable(buildTag, Log.ERROR)) {
            Log.e(buildTag, str2, th);
        }
    }

    public static void info(String str, String str2, Object obj) {
        String buildTag = buildTag(str);
        if (Log.isLoggable(buildTag, Log.INFO)) {
            Log.i(buildTag, String.format(str2, new Object[]{obj}));
        }
    }
}
