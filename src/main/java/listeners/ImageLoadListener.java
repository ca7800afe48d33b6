/*
 * A Picasso Callback that hides an optional progress bar when a load ends, whether it succeeded or
 * failed. On error it loads the same URL once more, with the current time appended as a query
 * value, into the same ImageView and with the placeholder as the error image. That retry gets a
 * copy of this listener marked as a retry, so a second failure ends there.
 */
package listeners;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ellato.wcsandroid.utils.AppController;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Hides the progress bar when an image load ends. A failed load is retried once with a
 * cache-busting query parameter; the placeholder stays when the retry fails too.
 */
public class ImageLoadListener implements Callback {

    public final AppController controller;
    public final ProgressBar progressBar;
    public final String url;
    public final Context context;
    public final int placeholder;
    public final ImageView imageView;
    /**
     * True only on the copy that onError builds; it stops any further retry.
     */
    public final boolean isRetry;

    public ImageLoadListener(AppController controller, ProgressBar progressBar, String url, Context context,
                             int placeholder, ImageView imageView) {
        this(controller, progressBar, url, context, placeholder, imageView, false);
    }

    private ImageLoadListener(AppController controller, ProgressBar progressBar, String url, Context context,
                              int placeholder, ImageView imageView, boolean isRetry) {
        this.controller = controller;
        this.progressBar = progressBar;
        this.url = url;
        this.context = context;
        this.placeholder = placeholder;
        this.imageView = imageView;
        this.isRetry = isRetry;
    }

    @Override
    public void onSuccess() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError() {
        Log.d("STORE_APP", "Error Loading Image......" + url);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Without a URL, a context or a target view, no reload can start.
        if (isRetry || url == null || context == null || imageView == null) {
            return;
        }
        // A URL with a query gets & and one without gets ?, so a.png?w=1 becomes
        // a.png?w=1&<millis> and a.png becomes a.png?<millis>.
        String retryUrl = url + (url.contains("?") ? "&" : "?") + System.currentTimeMillis();
        Picasso.with(context).load(retryUrl).error(placeholder)
                .into(imageView, new ImageLoadListener(controller, progressBar, retryUrl, context, placeholder, imageView, true));
    }
}
