/*
 * Wraps another font callback so that a typeface loaded later is first applied to the paint and
 * then passed on. A failure is forwarded untouched and leaves the paint as it was.
 */
package app.textappearance;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Applies the loaded typeface to the paint before passing the result on.
 */
public class TextAppearanceCallback extends TextAppearanceFontCallback {
    public final Context context;
    public final TextPaint paint;
    public final TextAppearance appearance;
    public final TextAppearanceFontCallback callback;

    public TextAppearanceCallback(
            TextAppearance appearance, Context context, TextPaint paint,
            TextAppearanceFontCallback callback) {
        this.appearance = appearance;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        callback.onFontRetrievalFailed(reason);
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromCache) {
        // The paint is updated before the wrapped callback runs, so that callback already sees the
        // new typeface, weight adjustment, size and spacing.
        this.appearance.applyTypefaceToPaint(this.context, this.paint, typeface);
        this.callback.onFontRetrieved(typeface, fromCache);
    }
}
