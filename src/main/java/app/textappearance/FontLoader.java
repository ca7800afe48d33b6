package app.textappearance;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads font resources through ResourcesCompat. (Kept beside TextAppearance: a top-level package "fonts" would hide
 * the runtime's fonts/ folder from Robolectric's native graphics.)
 */
public final class FontLoader {
    private FontLoader() {
    }

    /**
     * The font resource id as a Typeface, loaded now.
     */
    public static Typeface getFont(Context context, int id) {
        return ResourcesCompat.getFont(context, id);
    }

    /**
     * With cachedOnly, returns the font when it is already loaded, else null. Otherwise starts
     * loading it and answers through the callback on the handler's thread (the main thread when
     * handler is null), and returns null. value, style and fromInflater are not read: callers
     * pass a fresh TypedValue, Typeface.NORMAL and false, which is how the font is loaded.
     */
    public static Typeface loadFont(Context context, int id, TypedValue value, int style,
                                    FontLoadCallback callback, Handler handler,
                                    boolean fromInflater, boolean cachedOnly) {
        if (cachedOnly) {
            return ResourcesCompat.getCachedFont(context, id);
        }
        ResourcesCompat.getFont(context, id, callback, handler);
        return null;
    }

    /**
     * A ResourcesCompat.FontCallback answered through onLoaded and onFailed.
     */
    public abstract static class FontLoadCallback extends ResourcesCompat.FontCallback {
        public abstract void onLoaded(Typeface typeface);

        /**
         * reason is a FontRequestCallback failure reason, e.g. -4 for a security violation.
         */
        public abstract void onFailed(int reason);

        /**
         * Calls onFailed with the reason on the handler's thread (the main thread when null).
         */
        public final void failAsync(int reason, Handler handler) {
            callbackFailAsync(reason, handler);
        }

        @Override
        public final void onFontRetrieved(Typeface typeface) {
            onLoaded(typeface);
        }

        @Override
        public final void onFontRetrievalFailed(int reason) {
            onFailed(reason);
        }
    }
}
