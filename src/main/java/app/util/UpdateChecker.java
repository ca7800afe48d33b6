package app.util;

import android.content.Context;

/**
 * Holds what the force-update check needs: the context to read the app version from and the
 * screen that shows the update dialog.
 */
public class UpdateChecker {

    public interface UpdateCheckListener {
    }

    public final Context context;
    public final UpdateCheckListener listener;

    public UpdateChecker(Context context, UpdateCheckListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
