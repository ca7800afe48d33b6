/*
 * Logging helpers that prefix each tag with TRuntime. and check Log.isLoggable first, so a
 * disabled level skips String.format entirely.
 */
package util.log;

import app.util.StringUtils;

import android.os.Build;
import android.util.Log;

public final class LogUtil {

    private static final int MAX_TAG_LENGTH = 23;

    public static String buildTag(String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Older platforms reject tags longer than 23 characters
            String tag = StringUtils.concat("TRuntime.", name);
            // For example, a 20-character name gives a 29-character tag, cut to the prefix plus
            // the first 14 characters of the name.
            return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
        }
        return StringUtils.concat("TRuntime.", name);
    }

    public static void debug(String name, String format, Object arg) {
        String tag = buildTag(name);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            // The single argument is wrapped in an array, so even an array argument fills just one
            // format slot.
            Log.d(tag, String.format(format, new Object[]{arg}));
        }
    }

    public static void debugVarargs(String name, String format, Object... args) {
        String tag = buildTag(name);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, args));
        }
    }

    /**
     * Unlike the other helpers, the message is passed on as it is and never formatted.
     */
    public static void error(String name, String message, Throwable throwable) {
        String tag = buildTag(name);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, throwable);
        }
    }

    public static void info(String name, String format, Object arg) {
        String tag = buildTag(name);
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format(format, new Object[]{arg}));
        }
    }
}
