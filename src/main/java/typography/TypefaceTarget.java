package typography;

import app.textappearance.DeferredFontCallback;

/**
 * Where a DeferredFontCallback applies the typeface it receives: the holder.
 */
public final class TypefaceTarget implements DeferredFontCallback.Target {
    public final TypefaceHolder holder;

    public TypefaceTarget(TypefaceHolder holder) {
        this.holder = holder;
    }
}
