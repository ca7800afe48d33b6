package app.textappearance;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import numbers.Ranges;

/**
 * Helper class for applying the configured font weight adjustment to a typeface.
 *
 * <p>Below API level 31 or without a font weight adjustment, this class has no effect.</p>
 */
public class FontWeightHelper {

    /**
     * Returns a new adjusted {@link Typeface} base on the given {@link Typeface} and current
     * font weight adjustment.
     *
     * @param config the configuration of the device
     * @return the new adjusted {@link Typeface} or null if the adjustment is not needed in current
     * api level and font weight adjustment.
     */
    public static Typeface createAdjustedTypeface(Configuration config, Typeface typeface) {
        // The font weight adjustment is only available from API level 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // fontWeightAdjustment exists only from API level 31, hence the version check above.
            int adjustment = config.fontWeightAdjustment;

            // An undefined or zero adjustment returns null so callers keep the typeface unchanged.
            if (adjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED && adjustment != 0) {
                // For example, 400 + 300 gives 700, and 900 + 300 gives 1200, which the clamp
                // brings down to 1000.
                int targetWeight = typeface.getWeight() + config.fontWeightAdjustment;
                // Clamp to [1, 1000] range
                targetWeight = Ranges.clamp(targetWeight, 1, 1000);
                // Keeps the italic flag of the source typeface.
                return Typeface.create(typeface, targetWeight, typeface.isItalic());
            }
        }
        return null;
    }
}
