package app.textappearance;

import android.graphics.Typeface;

/**
 * Receives the typeface of a text appearance once it is resolved, or the reason it could not be.
 */
public abstract class TextAppearanceFontCallback {
    /**
     * Called with the resolved typeface; fontResolvedSynchronously is true when it was already
     * available at the time of the request.
     */
    public abstract void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously);

    /**
     * Called when the font could not be loaded, with a ResourcesCompat.FontCallback failure reason.
     */
    public abstract void onFontRetrievalFailed(int reason);
}
