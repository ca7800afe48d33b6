package app.textappearance;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.activity.result.c_2;

/**
 * Applies the loaded typeface to the paint before passing the result on.
 */
public class TextAppearanceCallback extends c_2 {
    public final Context context;
    public final TextPaint paint;
    public final TextAppearance appearance;
    public final c_2 callback;

    public TextAppearanceCallback(
            TextAppearance appearance, Context context, TextPaint paint,
            c_2 callback) {
        this.appearance = appearance;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    /**
     * Failure is forwarded without touching the paint, which keeps the fallback typeface applied
     * earlier.
     */
    @Override
    public void r(int reason) {
        callback.r(reason);
    }

    @Override
    public void s(Typeface typeface, boolean fromCache) {
        // The paint is updated before forwarding, so the outer callback already sees the new
        // typeface.
        this.appearance.applyTypefaceToPaint(this.context, this.paint, typeface);
        this.callback.s(typeface, fromCache);
    }
}
