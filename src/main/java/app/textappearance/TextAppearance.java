package app.textappearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.provider.FontsContractCompat;

import styles.Styleables;

/**
 * Present a set of text style related attributes.
 */
public class TextAppearance {
    public final int textStyle;
    public final int fontFamilyIndex;
    public final String fontFamily;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final int fontResId;
    /**
     * Letter spacing, applied only when {@link #hasLetterSpacing} is set.
     */
    public final float letterSpacing;
    public final boolean hasLetterSpacing;
    public ColorStateList textColor;
    public final ColorStateList shadowColor;
    public float textSize;
    public Typeface typeface;
    /**
     * Whether the typeface has been resolved.
     */
    public boolean fontResolved = false;

    /**
     * Every attribute is read before recycle(); reading a recycled TypedArray is not allowed.
     */
    public TextAppearance(Context context, int id) {
        TypedArray appearance = context.obtainStyledAttributes(id, Styleables.TEXT_APPEARANCE_ATTRS);
        this.textSize = appearance.getDimension(0, 0);
        this.textColor =
                AttributeResolver.getColorStateList(context, appearance, 3);
                AttributeResolver.getColorStateList(context, appearance, 4);
                AttributeResolver.getColorStateList(context, appearance, 5);
        this.textStyle = appearance.getInt(2, 0);
        // The default 1 makes ensureTypeface fall back to sans serif when the attribute is absent.
        this.fontFamilyIndex = appearance.getInt(1, 1);
        // The font family is taken from attribute 12 when present, else from attribute 10.
        int fontFamilyAttr = appearance.hasValue(12) ? 12 : 10;
        // 0 means no font resource, and fetchFont then resolves at once without loading anything.
        this.fontResId = appearance.getResourceId(fontFamilyAttr, 0);
        this.fontFamily = appearance.getString(fontFamilyAttr);
        appearance.getBoolean(14, false);
        this.shadowColor = AttributeResolver.getColorStateList(context, appearance, 6);
        this.shadowDx = appearance.getFloat(7, 0);
        this.shadowDy = appearance.getFloat(8, 0);
        this.shadowRadius = appearance.getFloat(9, 0);
        appearance.recycle();

        appearance = context.obtainStyledAttributes(id, Styleables.LETTER_SPACING_ATTRS);
        // Distinguishes an explicit 0 from an absent value, so the paint's spacing is left alone
        // when unset.
        this.hasLetterSpacing = appearance.hasValue(0);
        this.letterSpacing = appearance.getFloat(0, 0);
        appearance.recycle();
    }

    /**
     * Resolves the {@link Typeface} and passes it to the callback, right away when it
     * is already available, else once the font resource has been loaded.
     *
     * @param context the <code>Context</code> instance.
     */
    public void fetchFont(Context context, final TextAppearanceFontCallback callback) {
        // Loads the font resource now if it can be produced; otherwise starts from the family name
        // or generic fallback.
        if (hasFontResource(context)) {
            loadTypeface(context);
        } else {
            ensureTypeface();
        }

        if (this.fontResId == 0) {
            fontResolved = true;
        }

        // Already-resolved fonts are delivered synchronously with isSync true.
        if (fontResolved) {
            callback.onFontRetrieved(this.typeface, true);
            return;
        }

        try {
            FontLoader.FontLoadCallback fontCallback = new FontLoader.FontLoadCallback() {
                @Override
                public void onLoaded(Typeface fontTypeface) {
                    // The loader is asked for NORMAL, so textStyle is applied here.
                    typeface = Typeface.create(fontTypeface, textStyle);
                    fontResolved = true;
                    callback.onFontRetrieved(typeface, false);
                }

                @Override
                public void onFailed(int reason) {
                    fontResolved = true;
                    callback.onFontRetrievalFailed(reason);
                }
            };

            // A restricted context cannot load resources, so a security violation is reported through
            // the same callback.
            if (context.isRestricted()) {
                fontCallback.failAsync(FontsContractCompat.FontRequestCallback.FAIL_REASON_SECURITY_VIOLATION, null);
            } else FontLoader.loadFont(
                    context,
                    this.fontResId,
                    new TypedValue(),
                    Typeface.NORMAL,
                    fontCallback,
                    null,
                    false, false);
        } catch (Resources.NotFoundException e) {
            // Every failure path marks the font resolved, so later loadTypeface calls return the
            // current typeface instead of retrying.
            fontResolved = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            fontResolved = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    public final boolean hasFontResource(Context context) {
        // False without calling the loader when there is no font resource or the context is
        // restricted.
        Typeface cachedTypeface = this.fontResId == 0 || context.isRestricted() ? null :
                FontLoader.loadFont(
                        context,
                        this.fontResId,
                        new TypedValue(),
                        Typeface.NORMAL,
                        null,
                        null,
                        false, true);
        return cachedTypeface != null;
    }

    /**
     * Apply the typeface of this text appearance to the given text paint,
     * loading it first when it is not yet available.
     */
    public void applyFont(
            Context context,
            TextPaint paint,
            TextAppearanceFontCallback callback) {
        if (hasFontResource(context)) {
            applyTypefaceToPaint(context, paint, loadTypeface(context));
        } else {
            ensureTypeface();
            applyTypefaceToPaint(context, paint, this.typeface);
            // The paint gets the fallback now; TextAppearanceCallback reapplies the real typeface
            // once it arrives.
            fetchFont(context, new TextAppearanceCallback(this, context, paint, callback));
        }
    }

    /**
     * Apply given typeface to the given text paint.
     *
     * @param context  the Context instance.
     * @param paint    the paint instance to be adjusted.
     * @param typeface the typeface instance to be applied.
     */
    public void applyTypefaceToPaint(Context context,
                                     TextPaint paint,
                                     Typeface typeface) {
        Typeface adjustedTypeface = FontWeightHelper.createAdjustedTypeface(context.getResources().getConfiguration(), typeface);

        // A null result means no weight adjustment applies, so the original typeface is kept.
        if (adjustedTypeface != null) {
            typeface = adjustedTypeface;
        }

        paint.setTypeface(typeface);

        // Styles the typeface itself lacks are faked on the paint.
        int fakeStyle = this.textStyle & ~typeface.getStyle();

        // With textStyle BOLD_ITALIC (3) and a bold typeface (1), fakeStyle is 2: italic is faked
        // and bold is not.
        paint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);

        // -0.25 slants the glyphs to fake italic; 0 clears a skew left over from an earlier call.
        paint.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);

        paint.setTextSize(this.textSize);

        if (this.hasLetterSpacing) {
            paint.setLetterSpacing(this.letterSpacing);
        }
    }

    /**
     * Tries the family name first, then the generic family chosen by fontFamilyIndex; textStyle is
     * applied on both paths.
     */
    public final void ensureTypeface() {
        if (this.typeface == null) {
            if (this.fontFamily != null) {
                this.typeface = Typeface.create(this.fontFamily, this.textStyle);
            }
        }

        if (this.typeface == null) {
            // 1 gives sans serif, 2 serif, 3 monospace; any other value gives the default
            // typeface.
            switch (this.fontFamilyIndex) {
                case 1:
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    this.typeface = Typeface.SERIF;
                    break;
                case 3:
                    this.typeface = Typeface.MONOSPACE;
                    break;
                default:
                    this.typeface = Typeface.DEFAULT;
                    break;
            }
            this.typeface = Typeface.create(this.typeface, this.textStyle);
        }
    }

    public Typeface loadTypeface(Context context) {
        // After the first call the cached typeface is returned, even when that call failed.
        if (this.fontResolved) return this.typeface;
        if (!context.isRestricted())
            try {
                this.typeface = FontLoader.getFont(context, this.fontResId);
                if (this.typeface != null)
                    this.typeface = Typeface.create(this.typeface, this.textStyle);
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                // We were not able to build the font.
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
            }
        // Fills a still-null typeface, so callers get a typeface even when loading failed.
        ensureTypeface();
        this.fontResolved = true;
        return typeface;
    }

    /**
     * Apply the typeface, the text color and the text shadow to the given text paint.
     *
     * @param paint TextPaint together with text color and text shadow.
     */
    public void applyTextAppearance(
            Context context,
            TextPaint paint,
            TextAppearanceFontCallback callback) {
        applyFont(context, paint, callback);

        // Colors are picked for the paint's drawable state, using the default color when no state
        // matches and black when no color is set.
        paint.setColor(textColor != null
                ? textColor.getColorForState(paint.drawableState,
                textColor.getDefaultColor())
                : Color.BLACK);

        paint.setShadowLayer(
                this.shadowRadius,
                this.shadowDx,
                this.shadowDy,
                (this.shadowColor != null)
                        ? this.shadowColor.getColorForState(
                        paint.drawableState, this.shadowColor.getDefaultColor())
                        : 0);

    }
}
