/*
 * A prompt that asks the user to rate the app and cannot be cancelled, with "rate now" and "remind
 * me later" buttons. "Rate now" opens the app's store page through a market: link, and falls back
 * to the web page when no app handles that link. Both buttons then close the dialog. It extends
 * the platform android.app.DialogFragment, not the androidx one.
 */
package app.checkout;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.ellato.wcsandroid.R;

public class RatingDialogFragment extends DialogFragment implements
		View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Only the two buttons reach dismiss below; any other view id returns early and leaves the
		// dialog open.
		switch (v.getId()) {
                case R.id.remindmelater:
                    // Does nothing beyond closing the dialog after the switch.
                    break;

                case R.id.ratenow:

                    Uri uri = Uri.parse(new StringBuilder("market://details?id=").append(
                            (getActivity()).getPackageName()).toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store activity off the back stack once the user leaves
                    // it, and MULTIPLE_TASK with NEW_DOCUMENT opens it as a task of its own.
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    // ActivityNotFoundException is thrown when nothing handles the market: scheme;
                    // the http link is then opened instead, for example in a browser.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        new StringBuilder(
                                                "http://play.google.com/store/apps/details?id=").append(
                                                (getActivity()).getPackageName())
                                                .toString())));
                    }

                    break;

                default:
                    return;
            }

            dismiss();

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.banner_popup_startup, container, false);
		view.findViewById(R.id.ratenow).setOnClickListener(this);
		view.findViewById(R.id.remindmelater).setOnClickListener(this);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches do not close the dialog; only the buttons do.
		getDialog().setCancelable(false);
		getDialog().setContentView(R.layout.banner_popup_startup);
		getDialog().getWindow().setLayout(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		return view;
	}
}
