package com.ellato.wcsandroid.landing;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import landing.CountDownFinishTimer;
import landing.CountDownTicker;

public class CountDownTextView extends AppCompatTextView
{
    /**
     * The ticker is created with the view, so cancel and setTime can lock on it without a null
     * check.
     */
    public CountDownTicker timer = new CountDownFinishTimer(this, 100000L);

    public CountDownTextView(final Context context, final AttributeSet set) {
        super(context, set, 0);
    }

    /**
     * The value is split with 86400, 3600 and 60 divisors: 90061 gives "01D 01H 01M 01S " and 3661
     * gives "01H 01M 01S ". The day part appears only when non-zero, and every result ends with a
     * space.
     */
    public static String formatRemaining(final CountDownTextView countDownTextView, final long millis) {
        final long n = millis / 86400L;
        final long n2 = millis % 86400L;
        final long n3 = n2 / 3600L;
        final long n4 = n2 % 3600L;
        final long n5 = n4 / 60L;
        final long n6 = n4 % 60L;
        if (n != 0L) {
            return countDownTextView.padTwoDigits(n) + "D " + countDownTextView.padTwoDigits(n3) + "H " + countDownTextView.padTwoDigits(n5) + "M " + countDownTextView.padTwoDigits(n6) + "S ";
        }
        return countDownTextView.padTwoDigits(n3) + "H " + countDownTextView.padTwoDigits(n5) + "M " + countDownTextView.padTwoDigits(n6) + "S ";
    }

    /**
     * Values 0 to 9 are padded to two digits: 0 gives "00", 7 gives "07", and 123 stays "123".
     */
    public final String padTwoDigits(final long n) {
        if (n == 0L) {
            return "00";
        }
        if (n / 10L == 0L) {
            return "0" + n;
        }
        return String.valueOf(n);
    }

    /**
     * Drops any pending message 1, so no further tick is handled until setTime runs again.
     */
    public void cancel() {
        synchronized (this.timer) {
            this.timer.paused = true;
            this.timer.handler.removeMessages(1);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.timer != null) {
            synchronized (this.timer) {
                // Each attach restarts from the full millisInFuture. elapsedRealtime keeps the
                // stop time independent of wall-clock changes.
                this.timer.cancelled = false;
                // A zero or negative duration finishes at once and posts no message.
                if (this.timer.millisInFuture <= 0L) {
                    this.timer.onFinish();
                }
                else {
                    this.timer.stopTimeMillis = SystemClock.elapsedRealtime() + this.timer.millisInFuture;
                    final Handler handler = this.timer.handler;
                    handler.sendMessage(handler.obtainMessage(1));
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.timer != null) {
            synchronized (this.timer) {
                // Ticking stops while the view is detached; onAttachedToWindow restarts it.
                this.timer.cancelled = true;
                this.timer.handler.removeMessages(1);
            }
        }
    }

    public void setTime(final long millisInFuture) {
        // Pending ticks are removed first so the old countdown cannot fire after the new duration
        // is set.
        synchronized (this.timer) {
            this.timer.paused = true;
            this.timer.handler.removeMessages(1);
        }
        synchronized (this.timer) {
            this.timer.cancelled = false;
            this.timer.paused = false;
            this.timer.millisInFuture = millisInFuture;
            if (this.timer.millisInFuture <= 0L) {
                this.timer.onFinish();
            }
            else {
                this.timer.stopTimeMillis = SystemClock.elapsedRealtime() + this.timer.millisInFuture;
                final Handler handler = this.timer.handler;
                handler.sendMessage(handler.obtainMessage(1));
            }
        }
    }
}
