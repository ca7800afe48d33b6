package styles;

import com.ellato.wcsandroid.R;

/**
 * Attribute sets read from a text appearance style, each index being the one its reader uses.
 */
public final class Styleables {
    private Styleables() {
    }

    /**
     * 0 textSize, 1 typeface, 2 textStyle, 3 textColor, 4 textColorHint, 5 textColorLink,
     * 6 shadowColor, 7 shadowDx, 8 shadowDy, 9 shadowRadius, 10 android:fontFamily,
     * 11 textFontWeight, 12 the app's fontFamily (may name a font resource),
     * 13 fontVariationSettings, 14 textAllCaps, 15 textLocale.
     */
    public static final int[] TEXT_APPEARANCE_ATTRS = {
            android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle,
            android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.textColorLink,
            android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy,
            android.R.attr.shadowRadius, android.R.attr.fontFamily, android.R.attr.textFontWeight,
            R.attr.fontFamily, android.R.attr.fontVariationSettings, android.R.attr.textAllCaps,
            android.R.attr.textLocale
    };

    /**
     * 0 letterSpacing, 1 android:lineHeight, 2 the app's lineHeight.
     */
    public static final int[] LETTER_SPACING_ATTRS = {
            android.R.attr.letterSpacing, android.R.attr.lineHeight, R.attr.lineHeight
    };
}
