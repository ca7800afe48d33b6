package numbers;

import androidx.core.math.MathUtils;

/**
 * Range helpers.
 */
public final class Ranges {
    private Ranges() {
    }

    /**
     * value brought into [min, max].
     */
    public static int clamp(int value, int min, int max) {
        return MathUtils.clamp(value, min, max);
    }
}
