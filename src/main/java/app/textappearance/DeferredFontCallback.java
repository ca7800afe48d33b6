package app.textappearance;

import android.graphics.Typeface;

import typography.TypefaceHolder;
import typography.TypefaceTarget;

/**
 * Font callback that applies the loaded typeface to its target, or the
 * fallback typeface when loading failed, as long as it is not done.
 */
public final class DeferredFontCallback extends TextAppearanceFontCallback {
    /**
     * Must be a TypefaceTarget; applyTypeface casts it and throws ClassCastException otherwise.
     */
    public final Target target;
    public final Typeface typeface;
    public boolean done;

    public interface Target {
    }

    public DeferredFontCallback(Target target, Typeface typeface) {
        this.typeface = typeface;
        this.target = target;
    }

    /**
     * On a failed load this applies the fallback typeface passed at construction, so the target
     * still gets a usable font.
     */
    @Override
    public void onFontRetrievalFailed(int reason) {
        applyTypeface(this.typeface);
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean isSync) {
        applyTypeface(typeface);
    }

    public final void applyTypeface(Typeface typeface) {
        // Once done is set, every later result is ignored.
        if (this.done) return;
        TypefaceHolder holder = ((TypefaceTarget) this.target).holder;
        // Refreshes only when updateTypeface reports a change.
        if (holder.updateTypeface(typeface))
            holder.refresh(false);
    }
}
