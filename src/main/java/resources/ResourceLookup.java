/*
 * Static wrappers that forward colour state list and drawable lookups by resource id to
 * AppCompatResources with the given context. The private constructor keeps the class from being
 * instantiated.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Looks up colour and drawable resources through AppCompatResources.
 */
public final class ResourceLookup {
    private ResourceLookup() {
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return AppCompatResources.getColorStateList(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }
}
