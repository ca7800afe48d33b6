/*
 * Shows a countdown in a text view, using a CountDownFinishTimer created with this view and 100000
 * ms. Each method that changes the timer's fields (paused, cancelled, millisInFuture,
 * stopTimeMillis) or its handler's messages holds the timer's lock while it does so. Attaching, or
 * calling setTime, computes a stop time from SystemClock.elapsedRealtime and posts message 1 to
 * the timer's handler. Detaching, or calling cancel, removes that message. A length of zero or
 * less calls onFinish at once and posts nothing.
 */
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
     * Set when the view is built, before the constructor body runs, so cancel and setTime use it
     * without a null check.
     */
    public CountDownTicker timer = new CountDownFinishTimer(this, 100000L);

    public CountDownTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Splits whole seconds into days, hours, minutes and seconds, each padded to two digits, with
     * a trailing space. 90061 gives 1 day, 3661 left, 1 hour, 61 left, 1 minute and 1 second: "01D
     * 01H 01M 01S ". 3725 has no days and gives "01H 02M 05S ".
     */
    public static String formatRemaining(final CountDownTextView countDownTextView, final long seconds) {
        final long days = seconds / 86400L;
        final long secondsOfDay = seconds % 86400L;
        final long hours = secondsOfDay / 3600L;
        final long secondsOfHour = secondsOfDay % 3600L;
        final long minutes = secondsOfHour / 60L;
        final long secondsOfMinute = secondsOfHour % 60L;
        if (days != 0L) {
            return countDownTextView.padTwoDigits(days) + "D " + countDownTextView.padTwoDigits(hours) + "H " + countDownTextView.padTwoDigits(minutes) + "M " + countDownTextView.padTwoDigits(secondsOfMinute) + "S ";
        }
        return countDownTextView.padTwoDigits(hours) + "H " + countDownTextView.padTwoDigits(minutes) + "M " + countDownTextView.padTwoDigits(secondsOfMinute) + "S ";
    }

    /**
     * 0 gives "00", 5 gives "05", 42 gives "42". Values of 100 or more, such as a day count of
     * 123, keep all their digits.
     */
    public final String padTwoDigits(final long value) {
        if (value == 0L) {
            return "00";
        }
        if (value / 10L == 0L) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * Unlike onDetachedFromWindow, this sets paused and leaves cancelled as it was.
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
                this.timer.cancelled = false;
                if (this.timer.millisInFuture <= 0L) {
                    this.timer.onFinish();
                }
                else {
                    // With millisInFuture 5000 and elapsedRealtime 1000000, the stop time is
                    // 1005000.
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
                this.timer.cancelled = true;
                this.timer.handler.removeMessages(1);
            }
        }
    }

    /**
     * The first block stops any pending tick. The second resets the flags and starts again with
     * the new length, or calls onFinish if it is 0 or less.
     */
    public void setTime(final long millisInFuture) {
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
