package typography;

import android.graphics.Typeface;

/**
 * Holds the typeface a piece of text is drawn with.
 */
public interface TypefaceHolder {
    /**
     * Takes the typeface; returns whether it differs from the one held before.
     */
    boolean updateTypeface(Typeface typeface);

    /**
     * Recomputes what depends on the typeface; force redoes it even when nothing seems changed.
     */
    void refresh(boolean force);
}
