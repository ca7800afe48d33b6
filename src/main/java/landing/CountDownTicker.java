/*
 * Drives a once-per-second countdown through a Handler bound to the looper of the thread that
 * creates the ticker: each message recomputes the time left from stopTimeMillis, writes it to the
 * finish timer's text view when attached, and schedules the next message, or calls onFinish when
 * nothing remains. The cancelled and paused flags are read under the ticker's own lock, and either
 * one ends the chain because no further message is posted.
 */
package landing;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ellato.wcsandroid.landing.CountDownTextView;

public abstract class CountDownTicker {
    public long millisInFuture;
    public final long countDownInterval;
    public long stopTimeMillis;
    public boolean cancelled = false;
    public boolean paused = false;
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTicker.this) {
                if (cancelled) {
                    return;
                }
                if (paused) {
                    return;
                }
                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    // Every ticker must be a CountDownFinishTimer, since the handler casts itself
                    // to one to reach its text view.
                    CountDownFinishTimer timer = (CountDownFinishTimer) CountDownTicker.this;
                    if (timer.textView.isAttachedToWindow()) {
                        CountDownTextView textView = timer.textView;
                        // Seconds are truncated: 2999 ms left shows as 2.
                        textView.setText(CountDownTextView.formatRemaining(textView, millisLeft / 1000L));
                    }

                    // take into account the tick update taking time to execute
                    long tickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay = 0;
                    if (millisLeft < countDownInterval) {
                        // just delay until done
                        delay = millisLeft - tickDuration;
                        if (delay < 0) delay = 0;
                    } else {
                        // A 1000 ms interval and a 30 ms tick give 970 ms; a 2500 ms tick gives
                        // -1500, raised by the loop to 500.
                        delay = countDownInterval - tickDuration;

                        // special case: the tick update took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) delay += countDownInterval;
                    }

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    public abstract void onFinish();

    public CountDownTicker(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = 1000;
    }

}
