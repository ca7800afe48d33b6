package app.textappearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.TintTypedArray;

import resources.ResourceLookup;

/**
 * Utility class for resolving theme attributes.
 */
public class AttributeResolver {
    /**
     * Get a {@link ColorStateList} for a specific attribute of a {@link TintTypedArray},
     * preferring the referenced resource when it can be resolved.
     **/
    public static ColorStateList getWrappedColorStateList(Context context, TintTypedArray attrs, int id) {
        if (attrs.getWrappedTypeArray().hasValue(id)) {
            int resourceId = attrs.getWrappedTypeArray().getResourceId(id, 0);
            // A resource id of 0 means the attribute holds an inline value rather than a
            // reference, so it falls through.
            if (resourceId != 0) {
                ColorStateList result = ResourceLookup.getColorStateList(context, resourceId);
                // A null lookup result falls through to the value stored in the attributes.
                if (result != null)
                    return result;
            }
        }
        return attrs.getColorStateList(id);
    }

    /**
     * Get a {@link ColorStateList} for a specific attribute of a
     * {@link TypedArray}, preferring the referenced resource when it can be resolved.
     **/
    public static ColorStateList getColorStateList(Context context, TypedArray attrs, int id) {
        if (attrs.hasValue(id)) {
            int resourceId = attrs.getResourceId(id, 0);
            if (resourceId != 0) {
                // Prefer the referenced resource; if it cannot be resolved, read the attribute's
                // own value below.
                ColorStateList result = ResourceLookup.getColorStateList(context, resourceId);
                if (result != null)
                    return result;
            }
        }
        return attrs.getColorStateList(id);
    }

    /**
     * Get a {@link Drawable} for a specific attribute of a
     * {@link TypedArray}, preferring the referenced resource when it can be resolved.
     **/
    public static Drawable getDrawable(Context context, TypedArray attrs, int id) {
        if (attrs.hasValue(id)) {
            int resourceId = attrs.getResourceId(id, 0);
            if (resourceId != 0) {
                // A null drawable from the lookup falls back to the value stored in the array.
                Drawable result = ResourceLookup.getDrawable(context, resourceId);
                if (result != null)
                    return result;
            }
        }
        return attrs.getDrawable(id);
    }

    /**
     * Returns whether the font scale is 130% or higher.
     *
     * @param context The context for this device.
     * @return True if the font scale is 130% or higher.
     */
    public static boolean isFontScaleAtLeast13(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        // The bound is inclusive, so a scale of exactly 1.3 returns true.
        return (fontScale >= 1.3f);
    }

    /**
     * Returns whether the font scale is 200% or higher.
     *
     * @param context The context for this device.
     * @return True if the font scale is 200% or higher.
     */
    public static boolean isFontScaleAtLeast20(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        // The bound is inclusive, so a scale of exactly 2.0 returns true.
        return (fontScale >= 2.0f);
    }
}
