/*
 * Countdown whose finish logs and shows "Finish" in its text view, writing only while that view is
 * attached to a window.
 */
package landing;

import android.util.Log;

import com.ellato.wcsandroid.landing.CountDownTextView;

public class CountDownFinishTimer extends CountDownTicker {
        public final CountDownTextView textView;

        public CountDownFinishTimer(CountDownTextView countDownTextView, long millisInFuture) {
            super(millisInFuture);
            // The ticker's handler reads this view on every tick.
            this.textView = countDownTextView;
        }


        @Override
        public void onFinish() {
            Log.i("CountDownTextView", "onFinish");
            if (textView.isAttachedToWindow())
                textView.setText("Finish");
        }
    }
